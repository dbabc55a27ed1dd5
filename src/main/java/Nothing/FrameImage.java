/*
 * Wraps an image that holds a vertical strip of frames, all the same size, and draws frame n as
 * the slice that starts at row n * frameHeight.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameImage {
   public Image image;
   public int frameWidth;
   public int frameHeight;
   public int frameCount;

   public FrameImage(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      // Integer division drops any partial frame at the bottom. An image 50 pixels tall with
      // frameHeight 16 gives 3 frames.
      this.frameCount = image.getHeight() / frameHeight;
   }

   public static FrameImage loadFromResource(String path, int frameWidth, int frameHeight) {
      return new FrameImage(ResourceLoader.loadImage(path), frameWidth, frameHeight);
   }

   public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
      // Frame numbers out of range draw nothing.
      if(frame >= 0 && frame < this.frameCount) {
         g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
      }
   }

   /**
    * Unlike drawFrame, there is no range check and the anchor is fixed at 0.
    */
   public final void drawFrameAt(int frame, int x, int y, int transform, Graphics g) {
      g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, 0);
   }
}
