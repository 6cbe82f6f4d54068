package unnamed;

import java.util.Vector;

public final class LibraryFacade
{

    private static ApiClient store = null;

    public LibraryFacade(final String id, final String code)
    {
        store = ApiClient.getInstance(id, code);
    }

    public static int getStoreCount()
    {
        return store.getState();
    }

    public static void reloadStore()
    {
        store.closeStreams();
    }

    public static Vector getTracksByTrack(final StoredTrack seed, final int startIndex)
    {
        return store.getTrackRecommendations(seed, ApplicationData.maxPlaylists + 1, startIndex);
        
    }

    public static Vector getTracksByAlbum(final Artist seed, final int startIndex)
    {
        return store.getArtistRecommendations(seed, ApplicationData.maxPlaylists + 1, startIndex);
    }

    public static User findItem(final String id,final String code)
    {
        User item = null;
        item = store.validateUser(id,code);
        return item;
    }

    public static Vector getTracksByType(final int startIndex)
    {
        return store.getUserRelations(ApplicationData.login, ApplicationData.password, ApplicationData.maxPlaylists + 1, startIndex);
    }


    public static boolean containsItem(final User item)
    {
        boolean exists = false;
        Vector relations = null;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            relations = store.getUserRelations(ApplicationData.login, ApplicationData.password, 200, 0);
            if (relations != null)
            {
                User relation = null;
                for (int i = 0; i < relations.size(); i++)
                {
                    relation = (User) relations.elementAt(i);
                    if (relation.name.equals(item.name))
                    {
                        return true;
                    }
                }
            }
        }
        return exists;
    }

    public static User getItemByName(final String name)
    {
        User relation = null;
        relation = store.lookupUser(name);
        return relation;
    }

    public static boolean addItem(final User item)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.addUserRelation(ApplicationData.login, ApplicationData.password, item);
            
        }
        return success;
    }

    public static boolean removeItem(final User item)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.deleteUserRelation(ApplicationData.login, ApplicationData.password, item);
        }
        return success;
    }

    public static Vector getRelatedItems(final User item)
    {
        return store.getUserListeningHistory(item);
    }

    public static Vector getItemsFor(final Vector items)
    {
        return store.lookupTracks(items);
    }

    public final boolean saveItems(final Vector items)
    {
        normalizeSeparators(items);
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.resolveTracks(ApplicationData.login, ApplicationData.password, items);
        }
        else
        {
            success = store.resolveTracksNoUserData(items);
        }
        return success;
    }

    // '|' is replaced by '.' in the name, album and artist of every track
    private static void normalizeSeparators(final Vector items)
    {
        StoredTrack item = null;
        for (int i = 0; i < items.size(); i++)
        {
            item = (StoredTrack) items.elementAt(i);
            if (item.name.indexOf("|") != -1)
            {
                item.name = item.name.replace('|', '.');
            }

            if (item.album.indexOf("|") != -1)
            {
                item.album = item.album.replace('|', '.');
            }

            if (item.artist.indexOf("|") != -1)
            {
                item.artist = item.artist.replace('|', '.');
            }
            items.setElementAt(item, i);
        }
    }

    public static Vector getTracksByArtist(final StoredTrack seed, final int startIndex)
    {
        return store.getWhosListening(seed, ApplicationData.maxPlaylists + 1, startIndex);
    }

    public static boolean addTrack(final StoredTrack track)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.reportTrackPlaying(ApplicationData.login, ApplicationData.password, track, ApplicationData.autoSync);
        }
        return success;
    }

    public static boolean addTrackRange(final StoredTrack track, final long start, final long finish)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.reportTrackPlayed(ApplicationData.login, ApplicationData.password, track, start, finish, ApplicationData.autoSync);
        }
        return success;
    }

    public static long getLastSyncTime()
    {
        long syncTime = -1;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            syncTime = store.generateLibraryId(ApplicationData.login, ApplicationData.password);
        }
        return syncTime;
    }

    public static boolean addAll(final Vector items)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.addTracksToUserLibrary(ApplicationData.login, ApplicationData.password, ApplicationData.lastSyncTime, items);
        }
        return success;
    }

    public static boolean clearAll()
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = store.clearUserLibrary(ApplicationData.login, ApplicationData.password, ApplicationData.lastSyncTime);
        }
        return success;
    }

    public static Vector getAllTracks(final boolean unreadOnly)
    {
        return store.getUserMessages(ApplicationData.login, ApplicationData.password, unreadOnly);
    }

    public static boolean removeAll(final Vector items)
    {
        return store.deleteMessages(ApplicationData.login, ApplicationData.password, items);
    }

    public static boolean isEntryPresent(final String itemId, final String name, final String message)
    {
        return store.sendUserMessage(ApplicationData.login, ApplicationData.password, itemId, name, message);
    }

    public static boolean deleteAll(final Vector items)
    {
        return store.markMessagesAsRead(ApplicationData.login, ApplicationData.password, items);
    }

    public static String getEncodedName(final String name)
    {
        return store.fetchText(name);
    }

    public static String getDecodedName(final String name)
    {
        return store.fetchText(name);
    }

    public static Artist getAlbumById(final long albumId)
    {
        return store.getArtist(albumId);
    }

    public static String buildKey(final String userName, final String password, final String email, final String language)
    {
        return store.registerUser(userName, password, email, language);
    }

    public static Vector getTracksById(final long artistId, final int startIndex)
    {
        return store.getArtistAlbums(artistId, ApplicationData.maxPlaylists + 1, startIndex);
    }

    public static String[] splitPair(final String token, final String secret)
    {
        return store.handshake(token, secret);
    }

    public static void updateEntry(final String title,
            final String artist,
            final String year,
            final String key1,
            final String key2)
    {
        store.submitScrobble(title, artist, year, key1, key2);
    }

    public static void updateFullEntry(final String key1,
            final String key2,
            final String title,
            final String artist,
            final String album,
            final String trackNo,
            final String length)
    {
        store.submitScrobbleEntry(key1, key2, title, artist, album, trackNo, length);
    }

    public static boolean hasPair(final String token, final String secret)
    {
        return store.verifyTwitterCredentials(token, secret);
    }

    public static void storePair(final String trackName, final String artistName, final String key1, final String key2)
    {
        store.tweetScrobble(trackName, artistName, key1, key2);
    }

    public static void storeValue(final String key1, final String key2)
    {
        store.tweetStartScrobble(key1, key2);
    }

    public static String getCurrentKey()
    {
        return store.fetchAdMobAd();
    }

}
