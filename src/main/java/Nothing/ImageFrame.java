/*
 * Holds an image with its size; frameIndex is 0 when built from an image and -1 when built empty.
 */
package Nothing;

public final class ImageFrame {
    public javax.microedition.lcdui.Image image;
    public short width;
    public short height;
    public int frameIndex = -1;

    public ImageFrame() {}

    public ImageFrame(javax.microedition.lcdui.Image image) {
        this.image = image;
        this.frameIndex = 0;
        this.width = (short) image.getWidth();
        this.height = (short) image.getHeight();
    }
}
