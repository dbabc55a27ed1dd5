package Nothing;

import javax.microedition.lcdui.Graphics;

public final class TileObject extends Sprite2
{
   public short imageIndex;
   public final void drawSpriteScaled(final Graphics graphics, final int x, final int y, final int transform, final int anchor)
   {
      final MultiFrameEntity multiFrameEntity = (MultiFrameEntity) ItemTable.getEntity(this.posX);
      if (this.spriteIndex == multiFrameEntity.frameIds[0])
      {
         final SpriteRegion spriteRegion = ItemTable.spriteRegions[multiFrameEntity.frameIds[0]];
         graphics.drawRegion(ItemTable.getImageEntry((int) this.imageIndex).image, spriteRegion.srcX * Scale.factor,
               spriteRegion.srcY * Scale.factor, spriteRegion.width * Scale.factor, spriteRegion.height * Scale.factor, transform, x, y,
               anchor);
         return;
      }
      multiFrameEntity.draw(graphics, x, y, anchor);
   }
   public final void drawOverlay(final Graphics graphics, final int frame, final int x, final int y, final int transform)
   {
      final MultiFrameEntity multiFrameEntity = (MultiFrameEntity) ItemTable.getEntity(this.posX);
      final SpriteRegion spriteRegion = ItemTable.spriteRegions[multiFrameEntity.frameIds[frame]];
      // Mirrored frames are shifted back by their offset and width
      ItemTable.drawImageRegion(graphics, this.imageIndex, spriteRegion.srcX, spriteRegion.srcY, spriteRegion.width, spriteRegion.height,
            x + multiFrameEntity.xOffsets[frame] * Scale.factor - (transform == Walker.MOVE_STATE
                  ? (multiFrameEntity.xOffsets[frame] * Scale.factor << 1) + spriteRegion.width * Scale.factor : 0),
            y + multiFrameEntity.yOffsets[frame] * Scale.factor, transform, 0);
   }
}
