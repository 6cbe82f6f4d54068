/*
 * Controls music playback for the whole application through static state: a Vector playlist of
 * StoredTrack, a trackIndex into it, and flags for playing and paused. play, playNext,
 * playPrevious and start stop the current player when needed, then run a new PlayerThread on a new
 * Thread. That thread creates a media Player from the track's file path, applies the saved volume
 * and starts it, and on failure moves on to the next track. The same PlayerThread listens for
 * player events and passes them on to the AppController listener; at end of media it advances the
 * index and starts the next thread. The monitor `lock` is the same object as PlayerThread.lock, so
 * playlist changes, player creation and event handling all run under one monitor. play calls the
 * listener before it starts the thread, so setListener must run first, or the resulting exception
 * is swallowed and nothing plays.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

    /**
     * Length of one seek step in microseconds, the unit of Player media time: 5000000 is 5
     * seconds.
     */
    public static int seekStepMicros = 5000000;

    /**
     * Counts DEVICE_AVAILABLE and DEVICE_UNAVAILABLE events; the counts are only logged.
     */
    public static int availableCount = 0;
    public static int unavailableCount = 0;

    private static Vector playlist = null;
    /**
     * Stays -1 until a playlist is set; play then sets it to 0.
     */
    private static int trackIndex = -1;
    private static boolean repeat = false;
    private static boolean shuffled = false;
    /**
     * Volatile because PlayerThread sets it to true from its own thread after a successful start,
     * and stop sets it to false.
     */
    private static volatile boolean playing = false;
    private static PlayerThread playerThread = null;
    private static Object lock = new Object();
    /**
     * Volume on a 0 to 10 scale. It is multiplied by 10 to give the 0 to 100 VolumeControl level.
     */
    private static int volume = 0;
    private static boolean paused = false;
    private static AppController listener = null;

    private static Thread thread;

    /**
     * When true, handleEvent uses player events to recover from an interruption, and
     * getElapsedSeconds keeps the saved position instead of asking the player.
     */
    public static boolean interrupted = false;
    /**
     * Set by resume and by interruption recovery so that the next STARTED event does not show the
     * now-playing view again; that event handler clears it.
     */
    public static boolean resuming = false;
    /**
     * Last media time and duration read from the player, in microseconds. They are kept so the
     * getters still return a value when the player is closed or reports TIME_UNKNOWN.
     */
    private static long mediaTimeMicros = 0;
    private static long durationMicros = 0;
    /**
     * Wall-clock time of the last STARTED event and the accumulated position, both in
     * milliseconds. Seeks and DEVICE_UNAVAILABLE events update the position, and CLOSED resets
     * both to 0.
     */
    private static long startTimeMillis = 0;
    private static long positionMillis = 0;

    // Disable constructor
    private MusicPlayer() {
    }

    public static void setListener(AppController listener) {
        MusicPlayer.listener = listener;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Synchronized on the class and on lock, so it cannot overlap another play or a running
     * PlayerThread. A null argument keeps the current playlist and index, which is how playCurrent
     * replays the current track. Any Throwable is swallowed.
     */
    public synchronized static void play(Vector newPlaylist) {
        synchronized (lock) {
            try {
                if (playing) {
                    stop();
                }
                
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    trackIndex = 0;
                }

                listener.refreshPlayerView();
                
                playerThread = new PlayerThread();

                // Drops the previous Thread reference and requests a collection before the new
                // thread is assigned.
                releaseThread();

                thread = new Thread(playerThread);
                thread.start();
            }
            catch (Throwable t) {
            }
        }
    }

    public static void playCurrent() {
        play(null);

    }

    /**
     * The finally block sets playing to false even when closing the player throws, so later calls
     * do not try to stop it again.
     */
    public static void stop() {
        synchronized (lock) {
            Logger.log("MSPlayer.stop: Entry");
            try {
                if (playerThread != null) {
                    PlayerThread.destroyPlayer();
                    playerThread = null;
                }
            } catch (Throwable t) {
            } finally {
                playing = false;
            }
            Logger.log("MSPlayer.stop: Exit");
        }
    }

    /**
     * The paused check prevents a second pause. paused is set before p.stop() so that the STOPPED
     * event it causes is handled as a pause rather than a finished track to scrobble; the handler
     * therefore also calls onPlayerPaused.
     */
    public static void pause() {
        Logger.log("Pause");
        if (!paused && playerThread != null) {
            try {
                paused = true;
                Player p = PlayerThread.getPlayer();
                if (p != null) {
                    p.stop();
                }

                listener.onPlayerPaused();
            } catch (MediaException ex) {
            } catch (IllegalStateException ex) {
            }
        }
    }

    /**
     * Restarts the existing player from its current position. Without a player thread, or when
     * start throws MediaException, it replays the current track from the beginning through
     * playCurrent. resuming stops the STARTED handler from showing the now-playing view again.
     */
    public static void resume() {
        Logger.log("Restart: Entro en el Restart");
        if (paused) {
            Logger.log("Restart: isPaused true");
            try {
                if (playerThread != null) {
                    Logger.log("Restart: currentPlayerThread != null");
                    paused = false;
                    playing = true;
                    resuming = true;
                    PlayerThread.getPlayer().start();
                } else {
                    Logger.log("Restart: currentPlayerThread == null");
                    playCurrent();
                }
            } catch (MediaException ex) {
                playCurrent();
            } catch (IllegalStateException ex) {
            }
        }
    }

	/**
	 * Unlike play, this takes no lock, stops nothing and does not refresh the listener: it either
	 * restarts the existing player or starts a new thread for the current index.
	 */
	public static void start() {
		Player player = null;
		
		if (playerThread != null) {
			player = PlayerThread.getPlayer();
		}
		
		if (player != null) {
			Logger.log("Play from time, currPlayer!=null ");
			try {
	            player.start();
	        } catch (MediaException ex) {
	            ex.printStackTrace();
	        }
		} else {
		    Logger.log("Play from time, currPlayer==null ");
		    playerThread = new PlayerThread();

		    releaseThread();

		    thread = new Thread(playerThread);

		    thread.start();
		}
	}

	public static void resumePlayback() {
		start();
	}

    /**
     * Plays the next track, wrapping to the first one after the end of the playlist.
     */
    public static boolean playNext() {
        // Example with 3 tracks: index 2 becomes 3, which is out of range, so it wraps to 0. Both
        // branches restart playback and report true. With a null playlist the increment is undone
        // and false is returned.
        Logger.log("MSPlayer.PlayNextTrack - start");
        boolean moved = false;
        synchronized (lock) {
            try {
                trackIndex++;
                if (playlist != null) {
                    if (trackIndex < 0 || trackIndex >= playlist.size()) {
                        trackIndex = 0;

                        if (playing) {
                            stop();
                        }

                        playerThread = new PlayerThread();

                        releaseThread();

                        thread = new Thread(playerThread);
                        thread.start();

                        moved = true;
                    } else {
                        if (playing) {
                            stop();
                        }

                        playerThread = new PlayerThread();

                        releaseThread();

                        thread = new Thread(playerThread);

                        thread.start();
                    }
                    moved = true;
                } else {
                    trackIndex--;
                    moved = false;
                }
            } catch (Throwable t) {
            }
        }
        Logger.log("MSPlayer.PlayNextTrack - end");
        return moved;
    }
    
    /**
     * Stepping back from index 0 wraps to the last track; with 3 tracks, 0 becomes 2. The else
     * branch at 400 only runs when the index was still past the end, and restores it.
     */
    public static boolean playPrevious() {
        Logger.log("MSPlayer.PlayPreviousTrack - start");
        boolean moved = false;
        synchronized (lock) {
            try {
                trackIndex--;
                if (playlist != null) {
                    if( trackIndex < 0 ){
                        trackIndex = playlist.size() - 1;
                    }
                    if( trackIndex < playlist.size() ){
                        if (playing) {
                            stop();
                        }
                        moved = true;
                        playerThread = new PlayerThread();
                        releaseThread();
                        thread = new Thread(playerThread);
                        thread.start();
                    }else{
                        trackIndex++;
                        moved = false;
                    }
                } else {
                    trackIndex++;
                    moved = false;
                }
            } catch (Throwable t) {
            }
        }
        Logger.log("MSPlayer.PlayPreviousTrack - end");
        return moved;
    }

    /**
     * Takes a level from 0 to 10; 7 becomes a VolumeControl level of 70, and 0 also mutes. The
     * value is saved in this class and in ApplicationData even when no player exists, so the next
     * PlayerThread applies it. Returns false only if the control throws IllegalStateException.
     */
    public static boolean setVolume(int volume)
    {

        //Seteo el volume si el player del timer no esta null y si no esta cerrado
        boolean applied = true;
        Player p = null;

        if ((playerThread != null) && ((p = PlayerThread.getPlayer()) != null) && (p.getState() != Player.CLOSED))
        {
            try 
            {
                VolumeControl vc;
                if( (vc = (VolumeControl) p.getControl("VolumeControl")) != null)
                {
                    if( volume == 0){
                        vc.setMute(true);
                        vc.setLevel(0);
                    }else{
                        vc.setMute(false);
                        vc.setLevel(volume * 10);
                    }
                }
            }
            catch(IllegalStateException ise)
            {
                applied = false;
                Logger.log("SetVolume IllegalStateException");                
            }
        }
            
        MusicPlayer.volume = volume;

        ApplicationData.volume = volume;

        return applied;
    }

    /**
     * Matches the 0 to 10 scale that setVolume multiplies by 10.
     */
    public static int getMaxVolume(){

        return 10;
    }

    public static int getVolume()
    {
        Logger.log("GetVolume : " + Integer.toString(volume));
        return volume;
    }

    /**
     * Returns 0 when nothing is playing. Example: at 12000000 µs the target is 17000000 µs and
     * positionMillis becomes 17000. The player stays stopped unless playAfter is true, and the
     * value returned is the requested time, not the one setMediaTime reports.
     */
    public static long seekForward(boolean playAfter) {
        long mediaTime = 0;

        if (!playing || playerThread == null || PlayerThread.getPlayer() == null) {
            return mediaTime;
        }

        try {
            if (PlayerThread.getPlayer().getState() == Player.STARTED) {
                PlayerThread.getPlayer().stop();
            }

            mediaTime = PlayerThread.getPlayer().getMediaTime();

            mediaTime += seekStepMicros;

            positionMillis = mediaTime / 1000;

            PlayerThread.getPlayer().setMediaTime(mediaTime);

            if (playAfter) {
                PlayerThread.getPlayer().start();
            }  
        } catch (MediaException ex) {
            ex.printStackTrace();
        }  

        return mediaTime;
    }

    /**
     * Always stops the player, but moves only when more than one step has played: at 12 s it goes
     * back to 7 s, while at 3 s the position stays put and the current time is returned.
     */
    public static long seekBackward(boolean playAfter) {
        long mediaTime = 0;
        
        if (!playing || playerThread == null || PlayerThread.getPlayer() == null) {
            return mediaTime; 
        }
        
        try {
            PlayerThread.getPlayer().stop();

            mediaTime = PlayerThread.getPlayer().getMediaTime();
			
            if (mediaTime - seekStepMicros > 0) {
                mediaTime -= seekStepMicros;

                positionMillis = mediaTime / 1000;
                PlayerThread.getPlayer().setMediaTime(mediaTime);
            }

            if (playAfter) {
                PlayerThread.getPlayer().start();
            }
        }  catch (MediaException ex) {
        	Logger.log("MediaException in rw");
            ex.printStackTrace();
        } 
		return mediaTime;
    }

    /**
     * Returns the current track that will be played on the next iteration or
     * is being played at the moment. If no track is associated to the player,
     * null is returned.
     */
    public static StoredTrack getCurrentTrack() {
        StoredTrack track = null;
        synchronized (lock) {
            // Also requires the index to be below the size. Reading under lock keeps the index and
            // element consistent with a shuffle swapping the playlist.
            if (!Utils.isEmpty(playlist) && trackIndex < playlist.size()) {
                track = (StoredTrack) playlist.elementAt(trackIndex);
            }
        }
        return track;
    }
    
    /**
     * Keeps the last known duration when the player is missing, closed or reports TIME_UNKNOWN,
     * and truncates to whole seconds: 185400000 µs gives 185.
     */
    public static int getDurationSeconds() {
        if (playerThread != null && PlayerThread.getPlayer() != null &&
        PlayerThread.getPlayer().getState() != Player.CLOSED) {
            try {
                if (PlayerThread.getPlayer().getDuration() != Player.TIME_UNKNOWN) {
                    durationMicros = PlayerThread.getPlayer().getDuration();   
                }
            } catch (IllegalStateException ise) {
            }
        }

        return (int) (durationMicros / 1000000);
    }
    
    /**
     * Starts from the saved position, so 42500 ms gives 42. With a live, uninterrupted player it
     * uses the media time instead, capped at the duration, and keeps the previous media time when
     * the player reports TIME_UNKNOWN.
     */
    public synchronized static int getElapsedSeconds() {
            int elapsedSeconds = (int) (positionMillis / 1000);

            if (playerThread != null
                    && PlayerThread.getPlayer() != null && !interrupted && 
                    PlayerThread.getPlayer().getState() != Player.CLOSED) {

                try {
                    if (PlayerThread.getPlayer().getMediaTime() != Player.TIME_UNKNOWN) {
                        mediaTimeMicros = PlayerThread.getPlayer().getMediaTime();

                        if (PlayerThread.getPlayer().getDuration() != Player.TIME_UNKNOWN) {
                            durationMicros = PlayerThread.getPlayer().getDuration();
                            if (mediaTimeMicros > durationMicros) {
                                mediaTimeMicros = durationMicros;   
                            }
                        }
                    }

                    elapsedSeconds = (int) (mediaTimeMicros / 1000000);
                } catch (IllegalStateException ise) {
                    return (int) (mediaTimeMicros / 1000000);
                }
            }

        return elapsedSeconds;
    }

	/**
	* Randomises the list of tracks to play.
	*/
	public static void shuffle() {
	    // Wait for a player thread that is starting; if it already took its track, that track stays where it is.
	    synchronized (PlayerThread.lock) {
	    // Needs a non-null playlist. PlayerThread.lock is the same object as lock, so the inner
	    // synchronized block re-enters the monitor already held.
	    shuffled = true;
	    
		int remaining;
		
		Enumeration enumeration = null;

		// Working copy from which tracks are drawn, so the live playlist is not changed until the
		// final swap.
		Vector unpicked  = new  Vector(playlist.size());
		
		enumeration = playlist.elements();
		
		while (enumeration.hasMoreElements()) {
		    unpicked.addElement(enumeration.nextElement());
		}

		unpicked.trimToSize();
		
		Vector shuffledTracks = new Vector(playlist.size());
		remaining = playlist.size();

		int index;
		Random random = new Random();
		// Each pass moves one randomly chosen track from the copy to the new list, so every track
		// appears exactly once after size passes.
		while (remaining > 0)
		{
			index = random.nextInt(unpicked.size());
			shuffledTracks.addElement(unpicked.elementAt(index));
			unpicked.removeElementAt(index);
			unpicked.trimToSize();
			remaining--;
		}
		
		// While a player exists, the current track is put back at trackIndex. Example: with
		// [A,B,C] at index 1 playing B, a draw of [B,C,A] becomes [C,B,A], so the index still
		// points to B.
		if (PlayerThread.getPlayer() != null) {
			Object current = playlist.elementAt(trackIndex);
			shuffledTracks.removeElement(current);
			shuffledTracks.insertElementAt(current, trackIndex);
		}
		
        synchronized (lock) {
    		playlist = shuffledTracks;
        }
	    }
	}

    /**
     * Places the internal thread reference to null to allow garbage collection
     */
    private static void releaseThread() {
        thread = null;

        // System.gc only asks the VM to collect.
        System.gc();
    }

    public static int getTrackIndex() {
        return trackIndex;
    }

    public static Vector getPlaylist() {
        return playlist;
    }

    public static int getSavedVolume() {
        return volume;
    }

    public static boolean setPlaying(boolean mplaying) {
        return playing = mplaying;
    }

    public static boolean setPaused(boolean mpaused) {
        return paused = mpaused;
    }

    public static AppController getListener() {
        return listener;
    }

    /**
     * Post-increment, so it returns the index from before the step.
     */
    public static int advanceTrackIndex() {
        return trackIndex++;
    }

    public static long getSavedPosition() {
        return positionMillis;
    }

    /**
     * Adds elapsed milliseconds to the position and returns the new total.
     */
    public static long addPosition(long pos) {
        return positionMillis += pos;
    }

    public static long getStartTime() {
        return startTimeMillis;
    }

    public static long setStartTime(long mstartTime) {
        return startTimeMillis = mstartTime;
    }

    public static boolean isPlaybackPaused() {
        return paused;
    }

    public static Object getLock() {
        return lock;
    }

    public static boolean isRepeat() {
        return repeat;
    }

    /**
     * These setters return the value they assign, and PlayerThread uses them to change the outer
     * state.
     */
    public static PlayerThread setPlayerThread(PlayerThread mplayerThread) {
        return playerThread = mplayerThread;
    }

    public static void clearThread() {
        releaseThread();
    }

    public static Thread setThread(Thread mthread) {
        return thread = mthread;
    }

    public static PlayerThread getPlayerThread() {
        return playerThread;
    }

    public static Thread getThread() {
        return thread;
    }

    public static int setTrackIndex(int i) {
        return trackIndex = i;
    }

    public static boolean isShuffled() {
        return shuffled;
    }

    public static long setPositionMillis(long millis) {        
        return positionMillis = millis;
    } 

    /**
     * Runs one track start and then serves as that player's PlayerListener. player is static, so
     * there is only ever one current Player shared by all instances, and MusicPlayer reads it
     * through getPlayer. currentTrack and startedAt belong to each instance and are passed to the
     * listener's scrobble and track callbacks.
     */
    private static final class PlayerThread implements Runnable, PlayerListener {

        private static Player player = null;

        private StoredTrack currentTrack = null;

        /**
         * Wall-clock milliseconds at a successful start; stays -1 until then.
         */
        private long startedAt = -1;

        private static final Object lock = MusicPlayer.lock;

        public PlayerThread() {
        }

        public static Player getPlayer() {
            return player;
        }

        /**
         * Holds lock for the whole retry loop, so play, playNext, stop and other callers wait
         * until the track has started or every attempt has failed.
         */
        public final void run() {

            StoredTrack track = null;
            
            VolumeControl vc = null;

            boolean failed = true;
            synchronized (lock) {
                // Each failure destroys the player and advances the index. With 3 tracks starting
                // at index 1: if index 1 fails, index 2 is tried; if that also fails, the index
                // becomes 3, which is not below 3, so the loop ends with nothing playing.
                while (failed) {
                    try {
                        track = (StoredTrack) getPlaylist().elementAt(getTrackIndex());

                        Logger.log("MSPlayerThread.run: Creating player --> " + track.filePath);
                        
                        player = Manager.createPlayer(track.filePath);
                        
                        Logger.log("MSPlayerThread.run: Despues de crear el player" );
                        player.addPlayerListener(this);
                        // Realizing comes before getControl because a player's controls are only
                        // available once it is realized.
                        player.realize();

                        if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null) {
                            
                            Logger.log("run() SetVolume Antes: " + Integer.toString(getSavedVolume()*10));
                            
                            if( MusicPlayer.getSavedVolume() == 0){
				        vc.setMute(true);
                                vc.setLevel(0);
                        }else{
                        	vc.setMute(false);
                            vc.setLevel(MusicPlayer.getSavedVolume() * 10);
                        }
                            
                            Logger.log("run() SetVolume Despues: " + Integer.toString(getSavedVolume()*10));

                        }

			// Plays the track once, so END_OF_MEDIA fires and drives the move to the next track.
			player.setLoopCount(1);
                        player.start();

                        // playing and paused change only after start succeeds.
                        setPlaying(true);
                        setPaused(false);
                        failed = false;

                        startedAt = new Date().getTime();

                        // Kept on this instance so the event handlers report the track this player
                        // is actually playing.
                        currentTrack = (StoredTrack) getPlaylist().elementAt(getTrackIndex());

                        // In trial mode each successful start is counted, stored and checked
                        // against the trial limit.
                        if(ApplicationData.trialMode){
                            ApplicationData.numTracksPlayed += 1;

                            ApplicationData.storeNumTracksPlayed(ApplicationData.numTracksPlayed);

                            ApplicationData.checkTrialExpired();
                        }

                        Logger.log("MSPlayerThread.run: Creating player 4");
                    } catch (IllegalStateException e) {
                        Logger.logException("MSPlayerThread.run: ME [" + track.filePath + "]", e);
                        destroyPlayer();
                    } catch (MediaException e) {
                        Logger.logException("MSPlayerThread.run: ME [" + track.filePath + "]", e);
                        destroyPlayer();
                    } catch (SecurityException e) {
                        Logger.logException("MSPlayerThread.run: SE [" + track.filePath + "]", e);
                        // When file reading is not allowed, the error is reported and the thread
                        // returns without trying further tracks.
                        if (AppController.midlet.checkPermission("javax.microedition.io.Connector.file.read") != 1) { //ALLOW 1, DENY 0, UNSPECIFIED -1
                            MusicPlayer.getListener().reportError(Localizer.localize("Read_user_data_not_allowed"));
                            return;
                        }
                        destroyPlayer();
                    } catch (IOException e) {
                        Logger.logException("MSPlayerThread.run: IOE [" + track.filePath + "]", e);
                        destroyPlayer();
                    } catch (Exception e) {
                        Logger.logException("MSPlayerThread.run: E [" + (track != null ? track.filePath : null) + "]", e);
                        destroyPlayer();
                    } catch (Throwable t) {
                        Logger.logException("MSPlayerThread.run: Throwable", t);
                        destroyPlayer();
                    }

                    if (failed) {
                        Logger.logTextLine("MSPlayerThread.run: Error encountered while playing, trying next track bien joder");
                        advanceTrackIndex();
                        if (getPlaylist() == null) {
                            Logger.logTextLine("MSPlayerThread.run: no more tracks to play, done looping - es nulo");
                            break;
                        } else if (getTrackIndex() >= getPlaylist().size()) {
                            Logger.logTextLine("MSPlayerThread.run: no more tracks to play, done looping");
                            break;
                        }
                    }
                    Logger.logTextLine("MSPlayerThread.run: Loopea!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
            }
            Logger.log("MSPlayerThread.run: Exit");
            return;
        }

        /**
         * Stops the player if it is started, then closes it. player is set to null in finally
         * whatever happens, and stop or close errors are only logged. Runs under lock, so it
         * cannot overlap a thread creating the player.
         */
        public static void destroyPlayer() {
            synchronized (lock) {
                Logger.log("MSPlayerThread.destroy: Entry");
                if (player != null) {
                    try {
                        if (player.getState() != Player.CLOSED) {

                            if (player.getState() == Player.STARTED) {
                                try {
                                    Logger.log("MSPlayerThread.destroy: Stopping player");
                                    player.stop();
                                }   catch (MediaException me) {
                                    Logger.logException("MSPlayer.destroy: while stopping",me);  
                                } catch (IllegalStateException ise){
                                    Logger.logException("MSPlayer.destroy: close", ise);
                                }
                            }    

                            Logger.log("MSPlayerThread.destroy: Closing player - state [" + player.getState() + "]");
                            
                            try {
                                player.close();
                            }  catch (IllegalStateException ise) {
                                    Logger.logException("MSPlayer.destroy: close", ise);
                            }
                        }
                    } finally {
                        player = null;
                    }
                }
                Logger.log("MSPlayerThread.destroy: Exit");
            }
            
            System.gc();
        }

        /**
         * Handles three cases in order: recovery when interrupted is set, a DEVICE_UNAVAILABLE
         * event, and otherwise the normal STARTED, STOPPED, END_OF_MEDIA and CLOSED events.
         */
        private synchronized void handleEvent(String event, Object eventData) {
            Object[] parameters = new Object[2];
            
            /*
             * Player event handling
             */
            if (interrupted){
                // A prefetched player is seeked to the saved position and restarted, converting
                // milliseconds to microseconds: 42000 ms becomes 42000000 µs. A started player is
                // stopped. DEVICE_AVAILABLE is only handled when the player is in neither of those
                // states.
                if (player != null) {
                   if(player.getState() == Player.PREFETCHED) {
                    try {
                        resuming = true;
                        interrupted = false;
                        player.setMediaTime(MusicPlayer.getSavedPosition() * 1000);
                        player.start();
                    }catch (MediaException ex) {
                        Logger.log("MediaException ex: " + ex.toString());
                    } 
                   
                } else if (player.getState() == Player.STARTED) {
                    try {
                        player.stop(); 
                    } catch (MediaException ex){
                        ex.printStackTrace();
                    }
                    } else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
                        availableCount++;
                        Logger.log("times = " + availableCount);    
                        
                        listener.onResume();
                    }
                }
            }
            else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
                // Adds the time since the last STARTED event to the position; a start at T
                // followed by this event at T+30000 adds 30000 ms.
                unavailableCount++;
                Logger.log("times2 = " + unavailableCount);

                addPosition(System.currentTimeMillis() - 
                        MusicPlayer.getStartTime());

                listener.onDeviceUnavailable();
            }
            else {
                // Null event data goes to onPlayerReady; otherwise the start time is recorded for
                // position tracking before onPlayerStarted is called. The now-playing view is
                // shown only for a fresh start, not a resume.
                if (event.equals(PlayerListener.STARTED)) {
                    if (player != null) {
                        if (eventData == null) {
                            listener.onPlayerReady();
                        } else {
                            MusicPlayer.setStartTime(System.currentTimeMillis());
                            listener.onPlayerStarted(resuming);
                        }
                        
                        if (!resuming) {
                            parameters[0] = MusicPlayer.getPlaylist();
                            parameters[1] = currentTrack; 
                            listener.showNowPlaying(parameters);
                        }
                        
                        NowPlayingCanvas.seeking = true;
                        resuming = false;

                    }
                } else if (event.equals(PlayerListener.STOPPED)) {
                    // Handle pause and start again
                    if (!isPlaybackPaused()) {
                        Long longStartedAt = new Long (startedAt);                        
                        parameters[0] = currentTrack;
                        parameters[1] = longStartedAt;
                        listener.startScrobbleThread(parameters);
                    } else {
                        listener.onPlayerPaused();
                    }
                } else if (event.equals(PlayerListener.END_OF_MEDIA)) {
                    // Reports the finished track, closes the player and advances unless repeat is
                    // set. Past the end it wraps to index 0 and reshuffles if shuffle is on. The
                    // new thread's run blocks on lock until this handler returns.
                    Logger.log("MSPlayerThread.playerUpdate: END_OF_MEDIA event");
                    synchronized (getLock()) {
                        Long longStartedAt = new Long (startedAt);
                        parameters[0] = currentTrack;
                        parameters[1] = longStartedAt; 
                        listener.startTrackThread(parameters);
                        
                        destroyPlayer();

                        if (!isRepeat())
                            advanceTrackIndex();

                        if (getTrackIndex() < getPlaylist().size()) {
                            setPlayerThread(new PlayerThread());

                            clearThread();

                            setThread(new Thread(getPlayerThread()));

                            getThread().start();
                        } else  {
                            setTrackIndex(0);
                            setPlayerThread(new PlayerThread());

                            clearThread();

                            setThread(new Thread(getPlayerThread()));

                            getThread().start();
                            

                            if (isShuffled()) shuffle();
                        }
                    }
                }
                else if (event.equals(PlayerListener.CLOSED)) {
                    // Closing the player, as destroyPlayer does, lands here and resets the start
                    // time and position for the next track.
                    setStartTime(0);
                    setPositionMillis(0);

                    listener.onPlayerStopped();
                }
            }
        }

        /**
         * Called by the media Player. It synchronizes on the instance and on lock, so event
         * handling never overlaps run, destroyPlayer or playlist changes.
         */
        public synchronized final void playerUpdate(Player player, String event,
        Object eventData) {
            synchronized (lock) {
                Logger.log(
                "MSPlayerThread.playerUpdate: Entry [" + player.toString() +
                " *" + event + "] [" + eventData + "]");

                handleEvent(event, eventData);

                Logger.log("MSPlayerThread.playerUpdate: Exit");
            }
        }
    }
}
