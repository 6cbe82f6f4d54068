/*
 * Drives the elapsed-time display during playback. run loops while its thread is the one stored in
 * AppController.playbackTimerThread. Every 666 ms it reads elapsed seconds from MusicPlayer,
 * writes them as text into the view's time label and sets the progress bar to a percentage of the
 * duration. It also redraws the time when the now-playing canvas is visible. pauseTime stops the
 * loop by clearing that thread reference, and continueTime starts a fresh thread on this instance;
 * both hold the class lock and check the static idle flag. showDuration and resetElapsed update
 * the total and elapsed labels directly.
 */
package unnamed;

public final class PlaybackTimer implements Runnable {
    private CanvasController view;
    private int elapsedSeconds = 0;
    /**
     * Shared by all instances; true while no timer thread has been started since the last pause.
     */
    private static boolean idle = true;
    private String elapsedText = new String("0:00");
    private int durationSeconds;
    private String durationText;

    public PlaybackTimer(CanvasController view) {
        this.view = view;
        this.durationSeconds = 0;
        this.durationText = new String("0:00");
    }

    @Override
    public final void run() {
        // The loop tests the thread reference only here, so after pauseTime the old thread can
        // still finish its current sleep and one update before exiting.
        while (Thread.currentThread() == AppController.playbackTimerThread) {
            try {
                Thread.sleep(666);
            } catch (InterruptedException ex) {
                // An interrupt only ends the sleep early; the loop goes on updating.
                ex.printStackTrace();
            }
            this.updateElapsed();
            this.updateProgress();
            if (NowPlayingCanvas.visible) {
                this.view.drawTime(true);
            }
        }
    }

    private void updateElapsed() {
        this.elapsedSeconds = MusicPlayer.getElapsedSeconds();
    }

    public final ScrollingText createTimeItem() {
        int left = this.view.layout.left;
        int top = this.view.layout.bottom + 1;
        // The time item spans from the layout's left edge to a quarter of the view width, one font
        // line high, just below the layout.
        int right = 1 * this.view.width / 4;
        int height = this.view.theme.font.getHeight();
        return new ScrollingText(this.view.canvas, left, top, right - left, height, "0:00", this.view.theme.font, this.view.theme.textColor, false, false);
    }

    public final ScrollingText createLabelItem(String label) {
        // Right-aligns the label one pixel inside layout.right, sized to the label's width in the
        // theme font.
        int left = this.view.layout.right - this.view.theme.font.stringWidth(label) - 1;
        int top = this.view.layout.bottom + 1;
        int right = this.view.layout.right;
        int height = this.view.theme.font.getHeight();
        return new ScrollingText(this.view.canvas, left, top, right - left, height, label, this.view.theme.font, this.view.theme.textColor, false, false);
    }

    private void updateProgress() {
        this.formatElapsed();
        int duration;
        if ((duration = MusicPlayer.getDurationSeconds()) > 0) {
            // Integer percent: 90 s of a 240 s track gives 37. It is skipped when the duration is
            // not positive, which also avoids division by zero.
            this.view.progressFactory.setProgress(100 * this.elapsedSeconds / duration);
        }
    }

    private void formatElapsed() {
        String paddedMinutes;
        // Negative values, such as the -1 set by resetElapsed, show as 0:00.
        if (this.elapsedSeconds < 0) {
            this.elapsedSeconds = 0;
        }

        // Formats m:ss below an hour and h:mm:ss from an hour up. For example, 5 gives 0:05, 42
        // gives 0:42, 125 gives 2:05 and 3725 gives 1:02:05.
        if (this.elapsedSeconds < 10) {
            this.elapsedText = "0:0".concat(String.valueOf(this.elapsedSeconds));
        }
        else if (this.elapsedSeconds < 60) {
            this.elapsedText = "0:".concat(String.valueOf(this.elapsedSeconds));
        }
        else if (this.elapsedSeconds < 3600) {
            int seconds;
            if ((seconds = this.elapsedSeconds % 60) < 10) {
                this.elapsedText = String.valueOf(this.elapsedSeconds / 60).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.elapsedText = String.valueOf(this.elapsedSeconds / 60).concat(":").concat(String.valueOf(seconds));
            }
        }
        else {
            int hours = this.elapsedSeconds / 3600;
            int minutes = this.elapsedSeconds / 60 % 60;
            int seconds = this.elapsedSeconds % 60;
            if (minutes < 10) {
                paddedMinutes = "0".concat(String.valueOf(minutes));
            }
            else {
                paddedMinutes = String.valueOf(minutes);
            }

            if (seconds < 10) {
                this.elapsedText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.elapsedText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":").concat(String.valueOf(seconds));
            }
        }

        this.view.timeLabel.setText(this.elapsedText);
        int duration;
        if ((duration = MusicPlayer.getDurationSeconds()) > 0) {
            this.view.progressFactory.setProgress(100 * this.elapsedSeconds / duration);
        }
    }

    /**
     * Same format as formatElapsed, applied to the track duration shown in totalTime.
     */
    private void formatDuration() {
        String paddedMinutes;
        if (this.durationSeconds < 0) {
            this.durationSeconds = 0;
        }

        if (this.durationSeconds < 10) {
            this.durationText = "0:0".concat(String.valueOf(this.durationSeconds));
        }
        else if (this.durationSeconds < 60) {
            this.durationText = "0:".concat(String.valueOf(this.durationSeconds));
        }
        else if (this.durationSeconds < 3600) {
            int seconds;
            if ((seconds = this.durationSeconds % 60) < 10) {
                this.durationText = String.valueOf(this.durationSeconds / 60).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.durationText = String.valueOf(this.durationSeconds / 60).concat(":").concat(String.valueOf(seconds));
            }
        }
        else {
            int hours = this.durationSeconds / 3600;
            int minutes = this.durationSeconds / 60 % 60;
            int seconds = this.durationSeconds % 60;
            if (minutes < 10) {
                paddedMinutes = "0".concat(String.valueOf(minutes));
            }
            else {
                paddedMinutes = String.valueOf(minutes);
            }

            if (seconds < 10) {
                this.durationText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.durationText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":").concat(String.valueOf(seconds));
            }
        }

        this.view.totalTime.setText(this.durationText);
    }

    /**
     * Clearing the reference makes the loop condition in run false; the thread is neither
     * interrupted nor joined.
     */
    public static synchronized void pauseTime() {
        Logger.log("pauseTime");
        if (!idle) {
            AppController.playbackTimerThread = null;
            idle = true;
        }
    }

    public final void continueTime() {
        // Uses the same class lock as the static synchronized pauseTime, so the idle check and the
        // thread start cannot interleave with a pause.
        synchronized (PlaybackTimer.class) {
            Logger.log("continueTime");
            if (idle) {
                AppController.playbackTimerThread = new Thread(this);
                idle = false;
                AppController.playbackTimerThread.start();
            }
        }
    }

    public final void showDuration() {
        this.durationSeconds = MusicPlayer.getDurationSeconds();
        this.formatDuration();
        this.view.drawTime(true);
    }

    public final void resetElapsed() {
        // -1 is clamped to 0 on the next format. The label is set immediately, so it shows 0:00
        // before the timer ticks.
        this.elapsedSeconds = -1;
        this.elapsedText = "0:00";
        this.view.timeLabel.setText(this.elapsedText);
        this.view.drawTime(true);
    }
}
