/*
 * Tile item drawn from the frames of the MultiFrameEntity at baseIndex in ItemTable, using its own
 * imageIndex as source image. Region coordinates are stored unscaled and multiplied by
 * Layout.scale when drawn.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class TileObject extends ItemDef
{
   public short imageIndex;
   public final void drawSpriteScaled(final Graphics graphics, final int x, final int y, final int transform, final int anchor)
   {
      final MultiFrameEntity multiFrameEntity = (MultiFrameEntity) ItemTable.entries[this.baseIndex];
      // Only when the sprite is the entity's first frame is that region drawn from this tile's
      // image with the given transform; otherwise the entity draws itself and transform is unused.
      if (this.spriteIndex == multiFrameEntity.frameIds[0])
      {
         final SpriteRegion spriteRegion = ItemTable.regions[multiFrameEntity.frameIds[0]];
         graphics.drawRegion(ItemTable.get(this.imageIndex).image, spriteRegion.srcX * Layout.scale,
               spriteRegion.srcY * Layout.scale, spriteRegion.width * Layout.scale, spriteRegion.height * Layout.scale, transform, x, y,
               anchor);
         return;
      }
      multiFrameEntity.drawSprite(graphics, x, y, anchor);
   }
   public final void drawOverlay(final Graphics graphics, final int frame, final int x, final int y, final int transform)
   {
      final MultiFrameEntity multiFrameEntity = (MultiFrameEntity) ItemTable.entries[this.baseIndex];
      // Example with offset 3, width 10 and scale 2 facing left: x + 6 - (12 + 20) gives x - 26.
      final SpriteRegion spriteRegion = ItemTable.regions[multiFrameEntity.frameIds[frame]];
      // Mirrored frames are shifted back by their offset and width
      ItemTable.drawFrame(graphics, this.imageIndex, spriteRegion.srcX, spriteRegion.srcY, spriteRegion.width, spriteRegion.height,
            x + multiFrameEntity.xOffsets[frame] * Layout.scale - (transform == Walker.FACING_LEFT
                  ? (multiFrameEntity.xOffsets[frame] * Layout.scale << 1) + spriteRegion.width * Layout.scale : 0),
            y + multiFrameEntity.yOffsets[frame] * Layout.scale, transform, 0);
   }
}
