/*
 * Runs a short world animation from packed data. Each update advances one step and removes the
 * sprite from the LevelWorld list chosen by listType once the steps run out or the data is
 * missing. With listType 0 the sprite follows the unit found by ownerId, plus an offset, and is
 * removed if that unit is gone. Painting draws every part of the current frame, matching each part
 * to a region by id and scaling everything by Layout.scale.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class AnimSprite extends Walker {
   public short spriteId;
   public byte listType;
   private byte frameIndex;
   public short offsetX;
   public short offsetY;
   public int ownerId;

   public AnimSprite() {
      this.offsetY = (short)(this.offsetX = 0);
      super.type = 6;
      this.frameIndex = 0;
   }

   public final void updateAnimation() {
      PackedData data = ItemTable.getPackedData(this.spriteId);
      // Because of the pre-increment, step 0 is shown first and removal happens on the call that
      // would move past the end. With 3 entries in data.data, the third call removes the sprite.
      if(data != null && ++this.frameIndex < data.data.length) {
         return;
      }

      this.removeFromWorld();
   }

   public final void paint(Graphics g) {
      PackedData asset = ItemTable.getPackedData(this.spriteId);
      if(asset != null) {
         if(this.listType == 0) {
            Sprite entity = LevelWorld.findUnitById(this.ownerId);
            if(entity == null) {
               this.removeFromWorld();
               return;
            }

            // The position is recomputed on every paint, so the effect tracks the owner as it
            // moves.
            super.x = entity.x + this.offsetX;
            super.y = entity.y + this.offsetY;
         }

         int x = super.x;
         int y = super.y;
         // data holds an index into palettes for each step, so one frame layout can be reused by
         // several steps.
         AudioData frame = asset.palettes[asset.data[this.frameIndex]];
         for(int i = 0; i < frame.starts.length; i++) {
            byte regionId = frame.samples[i];
            // find the region with the matching id
            SpriteRegion region = null;
            for(int j = 0; j < asset.frames.length; j++) {
               if(asset.frames[j].id == regionId) {
                  region = asset.frames[j];
                  break;
               }
            }

            // Both the source rectangle and the target are multiplied by Layout.scale, and starts
            // and lengths are unscaled x and y offsets per part. With scale 2, x 10 and start 3,
            // the part is drawn at 26.
            g.drawRegion(asset.image, region.srcX * Layout.scale, region.srcY * Layout.scale, region.width * Layout.scale, region.height * Layout.scale, 0, x * Layout.scale + frame.starts[i] * Layout.scale, y * Layout.scale + frame.lengths[i] * Layout.scale, 0);
         }
      }
   }

   private void removeFromWorld() {
      // A listType outside 0 to 3 removes nothing.
      switch(this.listType) {
      case 0:
         LevelWorld.units.removeElement(this);
         return;
      case 1:
         LevelWorld.effects.removeElement(this);
         return;
      case 2:
         LevelWorld.midEffects.removeElement(this);
         return;
      case 3:
         LevelWorld.topEffects.removeElement(this);
      default:
      }
   }
}
