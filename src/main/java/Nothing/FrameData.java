/*
 * Plain record pairing origin offsets and a frame index with raw bytes and an image.
 */
package Nothing;

import javax.microedition.lcdui.Image;

public final class FrameData {
   public short originX;
   public short originY;
   public short frameIndex;
   public byte[] data;
   public Image image;
}
