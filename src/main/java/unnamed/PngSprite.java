/*
 * Draws a PNG resource named after imageName as a widget, keeping the loaded source image next to
 * a scaled displayImage. render draws displayImage at the widget's position, clipped to its
 * bounds. loadImage swaps the source when the path changes. setScaledImage and setAndResizeImage
 * replace displayImage from another image, optionally as a faded reflection. A private two-pass
 * averaging scaler fits images inside a target box while keeping their aspect ratio.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class PngSprite extends Widget {
    /**
     * Unscaled image as loaded; stays null when loading failed.
     */
    private Image sourceImage;
    public Image displayImage;
    public String imageName;
    /**
     * Resource path of the current image; loadImage compares against it to skip reloads.
     */
    private String imagePath;

    public PngSprite(GameCanvas canvas, int x, int y, int width, int height, String imageName) {
        super(canvas, x, y, width, height);
        this.sourceImage = null;
        this.imageName = imageName;
        this.imagePath = "/" + this.imageName + ".png";
        try {
            this.sourceImage = Image.createImage(this.imagePath);
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        this.rescaleSource(width, height);
    }

    /**
     * Sizes the widget to a percentage of the PNG's natural size, rounding half up: a 45-pixel
     * width at 50 percent gives 2250 / 100 = 22, plus 1 because 2250 % 100 = 50 > 49, so 23. If
     * the PNG fails to load, the size set by the Widget constructor is kept.
     */
    public PngSprite(GameCanvas canvas, int x, int y, int percentageOfInitialSize, String imageName) {
        super(canvas, x, y);
        this.sourceImage = null;
        this.imageName = imageName;
        this.imagePath = "/" + this.imageName + ".png";
        try {
            this.sourceImage = Image.createImage(this.imagePath);
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        if (this.sourceImage != null) {
            int originalWidth = this.sourceImage.getWidth();
            int originalHeight = this.sourceImage.getHeight();
            this.setSize(originalWidth * percentageOfInitialSize / 100 + (originalWidth * percentageOfInitialSize % 100 > 49 ? 1 : 0), originalHeight * percentageOfInitialSize / 100 + (originalHeight * percentageOfInitialSize % 100 > 49 ? 1 : 0));
        }
        this.rescaleSource(this.width, this.height);
    }

    /**
     * Draws nothing until an image is set; the clip set here is left on g after the call.
     */
    public final void render(Graphics g) {
        if (this.displayImage != null) {
            g.setClip(this.x, this.y, this.width, this.height);
            g.drawImage(this.displayImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The result fits inside the widget's width and height with the source aspect ratio, so one
     * side can come out smaller.
     */
    public final void setScaledImage(Image scaledImage) {
        this.displayImage = PngSprite.scaleImage(scaledImage, this.width, this.height);
    }

    /**
     * Scales the given image, or the PNG at the new path when it is null, to fit fullWidth by
     * fullHeight. For a reflection, the bottom this.width by this.height region is flipped top to
     * bottom and faded. Image.createImage throws IllegalArgumentException when that region leaves
     * the scaled image, so the scaled image must be at least this.width wide and fullHeight tall.
     */
    public final void setAndResizeImage(Image scaledImage, String imageName, int fullWidth, int fullHeight, boolean displayReflection) {
        this.imageName = imageName;
        this.imagePath = "/" + this.imageName + ".png";
        Image tempImage = null;
        Logger.log("setAndResizeFinalImage 1");
        if (scaledImage != null) {
            tempImage = PngSprite.scaleImage(scaledImage, fullWidth, fullHeight);
        } else {
            try {
                Image image = Image.createImage(this.imagePath);
                tempImage = PngSprite.scaleImage(image, fullWidth, fullHeight);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.log("setAndResizeFinalImage 2");
        if (displayReflection) {
            Image image = Image.createImage(tempImage, 0, fullHeight - this.height, this.width, this.height, Sprite.TRANS_MIRROR_ROT180);
            Logger.log("setAndResizeFinalImage 3");
            int[] tImgRGB = new int[this.width * this.height];
            image.getRGB(tImgRGB, 0, this.width, 0, 0, this.width, this.height);
            // Pixels are in row order, so the fade runs from alpha 105 on the top row down to near
            // zero on the bottom row.
            PngSprite.applyAlpha(tImgRGB, 105.0);
            Logger.log("setAndResizeFinalImage 4");
            this.displayImage = Image.createRGBImage(tImgRGB, this.width, this.height, true);
            Logger.log("setAndResizeFinalImage 5");
        } else {
            this.displayImage = tempImage;
        }
    }

    // Fades the alpha linearly from maxAlpha at the first pixel down towards zero at the last.
    private static void applyAlpha(int[] image, double maxAlpha) {
        int pixelsNumber = image.length;
        double count = pixelsNumber;
        for (int i = 0; i < pixelsNumber; ++i) {
            // The pixel's own alpha is discarded. With 100 pixels and maxAlpha 105, pixel 0 gets
            // 105, pixel 50 gets 50 / 100 * 105 = 52, and pixel 99 gets 1.
            int alpha = (int)(count / pixelsNumber * maxAlpha);
            --count;
            image[i] = image[i] & 0xFFFFFF | alpha << 24;
        }
    }

    private void rescaleSource(int width, int height) {
        this.displayImage = ImageUtil.resize(sourceImage, width, height, 0);
    }

    // Two-pass box-filter scaling that keeps the aspect ratio; steps are in 16-bit fixed point.
    private static Image scaleImage(Image image, int toWidth, int toHeight) {
        // A null image is returned as is.
        if (image == null) {
            return image;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Zoom factors are source pixels per target pixel in 16.16 fixed point, and the larger one
        // limits the fit. For 200x100 into 100x100, zoomX is 2.0 and zoomY 1.0, so the width
        // becomes 100, the height 100 * 100 / 200 = 50, and zoomY is recomputed as 2.0.
        int zoomX = (width << 16) / toWidth;
        int zoomY = (height << 16) / toHeight;
        int destHeight;
        int destWidth;
        if (zoomX > zoomY) {
            destWidth = toWidth;
            destHeight = height * toWidth / width;
            zoomY = (height << 16) / destHeight;
        } else if (zoomX < zoomY) {
            destHeight = toHeight;
            destWidth = width * toHeight / height;
            zoomX = (width << 16) / destWidth;
        } else {
            destHeight = toHeight;
            destWidth = toWidth;
        }
        int[] dest = new int[destWidth * destHeight];
        int[] src = new int[width * height];
        // tmp holds the horizontally scaled rows at full source height; the second pass scales its
        // columns.
        int[] tmp = new int[destWidth * height];
        image.getRGB(src, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < destWidth; ++x) {
                int n;
                // Averages source pixels startX through endX inclusive. At zoom 2.0, target x 0
                // averages source 0 to 2 and x 1 averages 2 to 4, so neighbouring windows share an
                // edge pixel. The do-while takes at least one pixel, so srcWidth is never zero.
                int startX = x * zoomX >> 16;
                int endX = (x + 1) * zoomX >> 16;
                int srcWidth = 0;
                int red = 0;
                int blue = 0;
                int green = 0;
                int alpha = 0;
                do {
                    n = src[startX + y * width];
                    // The unsigned shift keeps the alpha sum in 0 to 255 per pixel, even though
                    // the masked value is negative as an int.
                    alpha += (n & 0xFF000000) >>> 24;
                    red += (n & 0xFF0000) >> 16;
                    green += (n & 0xFF00) >> 8;
                    blue += n & 0xFF;
                    ++srcWidth;
                    ++startX;
                } while (startX <= endX && startX + y * width < src.length);
                n = (alpha /= srcWidth) << 24;
                n |= (red /= srcWidth) << 16;
                n |= (green /= srcWidth) << 8;
                tmp[x + y * destWidth] = n |= blue /= srcWidth;
            }
        }
        // Vertical pass over tmp with the same inclusive window, writing destWidth by destHeight
        // pixels.
        for (int x = 0; x < destWidth; ++x) {
            for (int y = 0; y < destHeight; ++y) {
                int n;
                int startY = y * zoomY >> 16;
                int endY = (y + 1) * zoomY >> 16;
                int srcHeight = 0;
                int red = 0;
                int blue = 0;
                int green = 0;
                int alpha = 0;
                do {
                    n = tmp[x + startY * destWidth];
                    alpha += (n & 0xFF000000) >>> 24;
                    red += (n & 0xFF0000) >> 16;
                    green += (n & 0xFF00) >> 8;
                    blue += n & 0xFF;
                    ++srcHeight;
                    ++startY;
                } while (startY <= endY && x + startY * destWidth < tmp.length);
                // Each averaged channel is capped at 255 before repacking into ARGB.
                if ((alpha = alpha / srcHeight) > 255) {
                    alpha = 255;
                }
                if ((red = red / srcHeight) > 255) {
                    red = 255;
                }
                if ((green = green / srcHeight) > 255) {
                    green = 255;
                }
                if ((blue = blue / srcHeight) > 255) {
                    blue = 255;
                }
                n = alpha << 24;
                n |= red << 16;
                n |= green << 8;
                dest[x + y * destWidth] = n |= blue;
            }
        }
        // True keeps the computed alpha channel in the new image.
        return Image.createRGBImage(dest, destWidth, destHeight, true);
    }

    /**
     * Reloads only when the path differs from the current one, so a same-path call with a new size
     * leaves displayImage as it was. On a load failure sourceImage stays null and the new path is
     * still recorded.
     */
    public final void loadImage(String imagePath, int newWidth, int newHeight) {
        if (!this.imagePath.toString().equals(imagePath.toString())) {
            this.sourceImage = null;
            try {
                this.sourceImage = Image.createImage(imagePath);
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
            this.rescaleSource(newWidth, newHeight);
            this.imagePath = imagePath;
        }
    }
}
