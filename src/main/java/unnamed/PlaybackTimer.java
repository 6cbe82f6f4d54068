package unnamed;

public final class PlaybackTimer implements Runnable {
    private CanvasController view;
    private int elapsedSeconds = 0;
    private static boolean idle = true;
    private String elapsedText = new String("0:00");
    private int offsetSeconds;
    private String offsetText;

    public PlaybackTimer(CanvasController view) {
        this.view = view;
        this.offsetSeconds = 0;
        this.offsetText = new String("0:00");
    }

    @Override
    public final void run() {
        while (Thread.currentThread() == AppController.initThread) {
            try {
                Thread.sleep(666);
            } catch (InterruptedException ex) {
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
        int right = 1 * this.view.width / 4;
        int height = this.view.theme.font.getHeight();
        return new ScrollingText(this.view.canvas, left, top, right - left, height, "0:00", this.view.theme.font, this.view.theme.textColor, false, false);
    }

    public final ScrollingText createLabelItem(String label) {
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
            this.view.progressFactory.setProgress(100 * this.elapsedSeconds / duration);
        }
    }

    private void formatElapsed() {
        String paddedMinutes;
        if (this.elapsedSeconds < 0) {
            this.elapsedSeconds = 0;
        }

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

    private void formatOffset() {
        String paddedMinutes;
        if (this.offsetSeconds < 0) {
            this.offsetSeconds = 0;
        }

        if (this.offsetSeconds < 10) {
            this.offsetText = "0:0".concat(String.valueOf(this.offsetSeconds));
        }
        else if (this.offsetSeconds < 60) {
            this.offsetText = "0:".concat(String.valueOf(this.offsetSeconds));
        }
        else if (this.offsetSeconds < 3600) {
            int seconds;
            if ((seconds = this.offsetSeconds % 60) < 10) {
                this.offsetText = String.valueOf(this.offsetSeconds / 60).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.offsetText = String.valueOf(this.offsetSeconds / 60).concat(":").concat(String.valueOf(seconds));
            }
        }
        else {
            int hours = this.offsetSeconds / 3600;
            int minutes = this.offsetSeconds / 60 % 60;
            int seconds = this.offsetSeconds % 60;
            if (minutes < 10) {
                paddedMinutes = "0".concat(String.valueOf(minutes));
            }
            else {
                paddedMinutes = String.valueOf(minutes);
            }

            if (seconds < 10) {
                this.offsetText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":0").concat(String.valueOf(seconds));
            }
            else {
                this.offsetText = String.valueOf(hours).concat(":").concat(paddedMinutes).concat(":").concat(String.valueOf(seconds));
            }
        }

        this.view.totalTime.setText(this.offsetText);
    }

    public static synchronized void pauseTime() {
        Logger.log("pauseTime");
        if (!idle) {
            AppController.initThread = null;
            idle = true;
        }
    }

    public final void continueTime() {
        synchronized (PlaybackTimer.class) {
            Logger.log("continueTime");
            if (idle) {
                AppController.initThread = new Thread(this);
                idle = false;
                AppController.initThread.start();
            }
        }
    }

    public final void syncOffset() {
        this.offsetSeconds = MusicPlayer.getDurationSeconds();
        this.formatOffset();
        this.view.drawTime(true);
    }

    public final void resetElapsed() {
        this.elapsedSeconds = -1;
        this.elapsedText = "0:00";
        this.view.timeLabel.setText(this.elapsedText);
        this.view.drawTime(true);
    }
}
