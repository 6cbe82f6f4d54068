package unnamed;

/**
 * Dispatches playback commands to the music player on the calling thread.
 */
public final class AsynchronousAudioPlayer {
  // Constants
  public static final int PLAY = 0;
  public static final int RESUME = 1;
  public static final int STOP = 2;
  public static final int NEXT = 3;
  public static final int PREVIOUS = 4;
  public static final int PAUSE = 5;

  // Local Variables
  private static int state = -1;

  /**
   * Sets the current state of the object and dispatches it to the
   * appropriate action handler.
   * 
   * @param newState
   *            The state that should be dispatched.
   */
  private void setState(final int newState) {
    // state is static, so every instance shares one current state and the last call overwrites it.
    state = newState;
    dispatchState();
  }

  /**
   * Resume the playback.
   */
  public final void resumePlayback() {
    setState(RESUME);
  }

  /**
   * Advance to next track.
   */
  public final void nextTrack() {
    setState(NEXT);
  }

  /**
   * Go back to the previous track.
   */
  public final void previousTrack() {
    setState(PREVIOUS);
  }

  /**
   * Pause the playback.
   */
  public final void pausePlayback() {
    setState(PAUSE);
  }

  /**
   * Runs the player action synchronously on the caller's thread. Values outside PLAY to PAUSE do
   * nothing.
   */
  private static void dispatchState() {
    Logger.log("AsynchronousAudioPlayer: run method called ");
    switch (state) {
    case PLAY:
      MusicPlayer.playCurrent();
      break;
    case RESUME:
      MusicPlayer.resume();
      break;
    case STOP:
      MusicPlayer.stop();
      break;
    case NEXT:
      MusicPlayer.playNext();
      break;
    case PREVIOUS:
      MusicPlayer.playPrevious();
      break;
    case PAUSE:
      MusicPlayer.pause();
      break;
    }
  }

}
