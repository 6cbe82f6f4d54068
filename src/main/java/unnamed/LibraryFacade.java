/*
 * Gives the rest of the program static entry points to a single ApiClient, and adds the stored
 * login where a call needs one. The constructor fetches the client from ApiClient.getInstance and
 * keeps it in a static field, so an instance must be built before any static method is used. Calls
 * that need a login mostly check first that ApplicationData.login and password are both non-empty,
 * and return false or -1 without using the client if either is empty. getUserRelations and the
 * message calls pass the stored credentials without that check. Paged queries ask for
 * ApplicationData.pageSize + 1 items from the caller's start index.
 */
package unnamed;

import java.util.Vector;

public final class LibraryFacade
{

    /**
     * Null until the first constructor call; each later construction replaces it with what
     * getInstance returns for the new arguments.
     */
    private static ApiClient client = null;

    public LibraryFacade(final String baseUrl, final String subscriberId)
    {
        // The constructor writes a static field, so the most recently built LibraryFacade decides
        // which client every static method uses.
        client = ApiClient.getInstance(baseUrl, subscriberId);
    }

    public static int getState()
    {
        return client.getState();
    }

    public static void closeStreams()
    {
        client.closeStreams();
    }

    public static Vector getTrackRecommendations(final StoredTrack seed, final int startIndex)
    {
        // One more than a page is requested; with pageSize 10 this asks for 11 tracks starting at
        // startIndex.
        return client.getTrackRecommendations(seed, ApplicationData.pageSize + 1, startIndex);
        
    }

    public static Vector getArtistRecommendations(final Artist seed, final int startIndex)
    {
        return client.getArtistRecommendations(seed, ApplicationData.pageSize + 1, startIndex);
    }

    public static User validateUser(final String username,final String password)
    {
        return client.validateUser(username,password);
    }

    public static Vector getUserRelations(final int startIndex)
    {
        // The stored credentials are passed as they are, without the emptiness check that
        // isRelation makes.
        return client.getUserRelations(ApplicationData.login, ApplicationData.password, ApplicationData.pageSize + 1, startIndex);
    }


    /**
     * Fetches at most 200 relations from index 0 and compares names with equals. A relation beyond
     * the first 200 yields false, and so does a call made without stored credentials.
     */
    public static boolean isRelation(final User user)
    {
        boolean exists = false;
        Vector relations = null;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            relations = client.getUserRelations(ApplicationData.login, ApplicationData.password, 200, 0);
            if (relations != null)
            {
                User relation = null;
                for (int i = 0; i < relations.size(); i++)
                {
                    relation = (User) relations.elementAt(i);
                    // Each relation's name must be non-null, because equals is called on it.
                    if (relation.name.equals(user.name))
                    {
                        return true;
                    }
                }
            }
        }
        return exists;
    }

    public static User lookupUser(final String name)
    {
        return client.lookupUser(name);
    }

    public static boolean addUserRelation(final User user)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = client.addUserRelation(ApplicationData.login, ApplicationData.password, user);
            
        }
        return success;
    }

    public static boolean deleteUserRelation(final User user)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = client.deleteUserRelation(ApplicationData.login, ApplicationData.password, user);
        }
        return success;
    }

    public static Vector getUserListeningHistory(final User user)
    {
        return client.getUserListeningHistory(user);
    }

    public static Vector lookupTracks(final Vector tracks)
    {
        return client.lookupTracks(tracks);
    }

    /**
     * The only instance method here. It first rewrites separators in the given tracks in place. It
     * then uses the credentialed call when a login is stored, and the call without user data
     * otherwise.
     */
    public final boolean resolveTracks(final Vector tracks)
    {
        normalizeSeparators(tracks);
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = client.resolveTracks(ApplicationData.login, ApplicationData.password, tracks);
        }
        else
        {
            success = client.resolveTracksNoUserData(tracks);
        }
        return success;
    }

    // '|' is replaced by '.' in the name, album and artist of every track
    private static void normalizeSeparators(final Vector tracks)
    {
        StoredTrack track = null;
        for (int i = 0; i < tracks.size(); i++)
        {
            track = (StoredTrack) tracks.elementAt(i);
            // Name, album and artist must all be non-null, because indexOf is called on each one
            // directly.
            if (track.name.indexOf("|") != -1)
            {
                track.name = track.name.replace('|', '.');
            }

            if (track.album.indexOf("|") != -1)
            {
                track.album = track.album.replace('|', '.');
            }

            if (track.artist.indexOf("|") != -1)
            {
                track.artist = track.artist.replace('|', '.');
            }
            tracks.setElementAt(track, i);
        }
    }

    public static Vector getWhosListening(final StoredTrack seed, final int startIndex)
    {
        return client.getWhosListening(seed, ApplicationData.pageSize + 1, startIndex);
    }

    public static boolean reportTrackPlaying(final StoredTrack track)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            // The playsVisible setting is forwarded with every play report, as it is in
            // reportTrackPlayed.
            success = client.reportTrackPlaying(ApplicationData.login, ApplicationData.password, track, ApplicationData.playsVisible);
        }
        return success;
    }

    public static boolean reportTrackPlayed(final StoredTrack track, final long start, final long finish)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = client.reportTrackPlayed(ApplicationData.login, ApplicationData.password, track, start, finish, ApplicationData.playsVisible);
        }
        return success;
    }

    public static long generateLibraryId()
    {
        // Stays -1 when no login is stored, because the client is not called.
        long libraryId = -1;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            libraryId = client.generateLibraryId(ApplicationData.login, ApplicationData.password);
        }
        return libraryId;
    }

    public static boolean addTracksToUserLibrary(final Vector tracks)
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            // ApplicationData.lastSyncTime is sent with the tracks; this class reads it but never
            // updates it.
            success = client.addTracksToUserLibrary(ApplicationData.login, ApplicationData.password, ApplicationData.lastSyncTime, tracks);
        }
        return success;
    }

    public static boolean clearUserLibrary()
    {
        boolean success = false;
        if (!Utils.isEmpty(ApplicationData.login) && !Utils.isEmpty(ApplicationData.password))
        {
            success = client.clearUserLibrary(ApplicationData.login, ApplicationData.password, ApplicationData.lastSyncTime);
        }
        return success;
    }

    public static Vector getUserMessages(final boolean unreadOnly)
    {
        // Like the other message calls, this sends the stored credentials as they are, even when
        // they are empty.
        return client.getUserMessages(ApplicationData.login, ApplicationData.password, unreadOnly);
    }

    public static boolean deleteMessages(final Vector messageIds)
    {
        return client.deleteMessages(ApplicationData.login, ApplicationData.password, messageIds);
    }

    public static boolean sendUserMessage(final String aliasTo, final String title, final String body)
    {
        return client.sendUserMessage(ApplicationData.login, ApplicationData.password, aliasTo, title, body);
    }

    public static boolean markMessagesAsRead(final Vector messageIds)
    {
        return client.markMessagesAsRead(ApplicationData.login, ApplicationData.password, messageIds);
    }

    /**
     * Returns whatever client.fetchText returns for the given name.
     */
    public static String getEncodedName(final String name)
    {
        return client.fetchText(name);
    }

    public static String getDecodedName(final String name)
    {
        return client.fetchText(name);
    }

    public static Artist getArtist(final long artistId)
    {
        return client.getArtist(artistId);
    }

    public static String registerUser(final String alias, final String username, final String password, final String dob)
    {
        return client.registerUser(alias, username, password, dob);
    }

    public static Vector getArtistAlbums(final long artistId, final int startIndex)
    {
        return client.getArtistAlbums(artistId, ApplicationData.pageSize + 1, startIndex);
    }

    public static String[] handshake(final String username, final String password)
    {
        return client.handshake(username, password);
    }

    /**
     * Forwards the session and track fields; submitScrobbleEntry below also passes a date and a
     * length.
     */
    public static void submitScrobble(final String url,
            final String sessionId,
            final String artist,
            final String album,
            final String track)
    {
        client.submitScrobble(url, sessionId, artist, album, track);
    }

    public static void submitScrobbleEntry(final String url,
            final String date,
            final String length,
            final String sessionId,
            final String artist,
            final String album,
            final String track)
    {
        client.submitScrobbleEntry(url, date, length, sessionId, artist, album, track);
    }

    /**
     * This call and the next two forward credentials supplied by the caller, not the stored login.
     */
    public static boolean verifyTwitterCredentials(final String user, final String password)
    {
        return client.verifyTwitterCredentials(user, password);
    }

    public static void tweetScrobble(final String user, final String password, final String title, final String artist)
    {
        client.tweetScrobble(user, password, title, artist);
    }

    public static void tweetStartScrobble(final String user, final String password)
    {
        client.tweetStartScrobble(user, password);
    }

    public static String fetchAdMobAd()
    {
        return client.fetchAdMobAd();
    }

}
