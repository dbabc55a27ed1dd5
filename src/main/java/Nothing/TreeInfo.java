/*
 * Holds one tree type's data and draws one of its frames: frameIndices picks a SpriteRegion whose
 * source rectangle is cut from FarmAvatarData.bigAvatarImages.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class TreeInfo {
   
   public String name;
   public String label;
   public short id;
   public short[] frameIndices;
   public byte[] frameData;
   public short minutes;
   public short witherMinutes;
   public short[] prices = new short[2];
   public short iconRef;
   public short sizeY;
   
   public final void drawFrame(Graphics g, int frameIndex, int baseX, int baseY, int anchor) {
      SpriteRegion region = FarmAvatarData.imageRegions[this.frameIndices[frameIndex]];
      // Region coordinates are stored unscaled and multiplied by Layout.scale; transform 0 draws
      // the region without rotation or mirroring.
      g.drawRegion(FarmAvatarData.bigAvatarImages[region.imageIndex], region.srcX * Layout.scale, region.srcY * Layout.scale, region.width * Layout.scale, region.height * Layout.scale, 0, baseX, baseY, anchor);
   }
}
