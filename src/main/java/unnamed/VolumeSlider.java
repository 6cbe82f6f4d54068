package unnamed;

public final class VolumeSlider {
    private CanvasController controller;
    private int maxIndex;
    private int index;

    public VolumeSlider(CanvasController controller) {
        this.controller = controller;
        this.maxIndex = MusicPlayer.getMaxVolume();

        this.index = ApplicationData.maxDownloads;
        MusicPlayer.setVolume(this.index);
    }

    public final PngSprite[] createVolumeBars() {
    	int idx=0;
    	int x=0;
    	int y=0;
    	int barWidth=0;
    	int limit=11;
    	
    	PngSprite[] volumeBars = new PngSprite[limit];
    	for (int i=0; i < limit; i++) {
    		int vol = i;
    		String vBar = "volume_"+Integer.toString(vol);
    		if (AppController.isScreen240x320()) {
    			barWidth = 100;
    			volumeBars[idx] = new PngSprite(controller.canvas, x, y, barWidth, vBar);
    			volumeBars[idx].x = (controller.width / 2) - (volumeBars[idx].width / 2);
    	        volumeBars[idx].y = controller.layout.volumeY + 4;
    	        if (AppController.isNokiaPlatform())
    	            	volumeBars[idx].y += 5;
    		} else {
    			barWidth = controller.layout.volumeWidth;
    			volumeBars[idx] = new PngSprite(controller.canvas, x, y, barWidth, vBar);
    			volumeBars[idx].x = (controller.width / 2) - (volumeBars[idx].width / 2);
    	        volumeBars[idx].y = controller.layout.volumeY + 4;
    		}
        	idx+=1;
        }

        return volumeBars;
    }

    public final void increaseVolume() {
        if (this.index >= this.maxIndex) {
            // already at maximum
            return;
        }

        int vol = this.index + 1;
        if (MusicPlayer.setVolume(vol)) {
            this.index = vol;
            this.controller.drawVolume(this.index, true);
        }
    }

    public final void decreaseVolume(){
        if (this.index <= 0) {
            // already at minimum
            return;
        }

        int vol = this.index - 1;
        if (MusicPlayer.setVolume(vol)) {
            this.index = vol;
            this.controller.drawVolume(this.index, true);
        }
    }
}
