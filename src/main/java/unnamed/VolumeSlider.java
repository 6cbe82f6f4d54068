/*
 * Tracks the player volume between 0 and the player's maximum and redraws the slider on each step.
 * The constructor restores the saved volume into the player. Each step changes the stored level
 * only when MusicPlayer.setVolume reports success, so the slider stays in step with the player.
 * createVolumeBars builds eleven bar sprites, centred horizontally and placed 4 pixels below the
 * layout's volume y.
 */
package unnamed;

public final class VolumeSlider {
    private CanvasController controller;
    private int maxVolume;
    private int volume;

    public VolumeSlider(CanvasController controller) {
        this.controller = controller;
        this.maxVolume = MusicPlayer.getMaxVolume();

        this.volume = ApplicationData.volume;
        MusicPlayer.setVolume(this.volume);
    }

    public final PngSprite[] createVolumeBars() {
    	int x=0;
    	int y=0;
    	int barWidth=0;
    	int limit=11;
    	
    	PngSprite[] volumeBars = new PngSprite[limit];
    	for (int i=0; i < limit; i++) {
    		String imageName = "volume_"+Integer.toString(i);
    		if (AppController.isScreen240x320()) {
    			barWidth = 100;
    			volumeBars[i] = new PngSprite(controller.canvas, x, y, barWidth, imageName);
    			// Centres the sprite: on a 240 pixel wide canvas, a sprite 100 pixels wide gets x
    			// = 120 - 50 = 70.
    			volumeBars[i].x = (controller.width / 2) - (volumeBars[i].width / 2);
    	        volumeBars[i].y = controller.layout.volumeY + 4;
    	        // Nokia devices get 5 more pixels of vertical offset.
    	        if (AppController.isNokiaPlatform())
    	            	volumeBars[i].y += 5;
    		} else {
    			barWidth = controller.layout.volumeWidth;
    			volumeBars[i] = new PngSprite(controller.canvas, x, y, barWidth, imageName);
    			volumeBars[i].x = (controller.width / 2) - (volumeBars[i].width / 2);
    	        volumeBars[i].y = controller.layout.volumeY + 4;
    		}
        }

        return volumeBars;
    }

    public final void increaseVolume() {
        if (this.volume >= this.maxVolume) {
            // already at maximum
            return;
        }

        int vol = this.volume + 1;
        if (MusicPlayer.setVolume(vol)) {
            this.volume = vol;
            this.controller.drawVolume(this.volume, true);
        }
    }

    public final void decreaseVolume(){
        if (this.volume <= 0) {
            // already at minimum
            return;
        }

        int vol = this.volume - 1;
        if (MusicPlayer.setVolume(vol)) {
            this.volume = vol;
            this.controller.drawVolume(this.volume, true);
        }
    }
}
