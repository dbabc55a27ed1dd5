package Nothing;

import javax.microedition.lcdui.Graphics;

public final class MultiFrameEntity extends ItemDef {
   public short[] frameIds;
   public byte[] xOffsets;
   public byte[] yOffsets;
   public byte bodyType;

   public final void drawOverlay(Graphics g, int index, int x, int y, int transform) {
      // itemId -1 draws nothing.
      if(this.itemId != -1) {
         // itemId of 2000 or more uses a standalone image frame, whose width is not scaled. Lower
         // values use ItemTable.regions scaled by Layout.scale.
         if(this.itemId >= 2000) {
            ImageFrame frame;
            // Frames whose frameIndex is -1 are skipped.
            if((frame = ItemTable.find(this.frameIds[index])).frameIndex != -1) {
               // With the FACING_LEFT transform, the x offset is mirrored. For offset 4, scale 2
               // and width 10, x shifts by 8 - (16 + 10) = -18.
               g.drawRegion(frame.image, 0, 0, frame.width, frame.height, transform, x + this.xOffsets[index] * Layout.scale - (transform == Walker.FACING_LEFT?(this.xOffsets[index] * Layout.scale << 1) + frame.width:0), y + this.yOffsets[index] * Layout.scale, 0);
               return;
            }
         } else {
            SpriteRegion region = ItemTable.regions[this.frameIds[index]];
            ItemTable.drawFrame(g, region.imageIndex, region.srcX, region.srcY, region.width, region.height, x + this.xOffsets[index] * Layout.scale - (transform == Walker.FACING_LEFT?(this.xOffsets[index] * Layout.scale << 1) + region.width * Layout.scale:0), y + this.yOffsets[index] * Layout.scale, transform, 0);
         }
      }

   }
}
