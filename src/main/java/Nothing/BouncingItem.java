/*
 * Animates a dropped item as a type 5 sprite through a small state machine. placeAt sets the start
 * point and first state, and setTarget later sends the item to a unit or makes it rise away.
 * updateAnimation advances one step per call, and paint draws the item lifted by the current
 * bounce height. States 0 and 1 glide with a hop, state 2 is at rest, state 3 rises until removed,
 * and state 4 falls from height 100.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class BouncingItem extends Sprite {
   public int targetY;
   private byte state;
   public byte kind;
   public short itemId;
   public int targetX;
   private byte velocity;
   private short bounce;
   private byte wobble;
   public int dropId;

   public BouncingItem() {
      super.type = 5;
   }

   public BouncingItem(byte kind, short itemId, int dropId) {
      this.dropId = dropId;
      super.type = 5;
      this.kind = kind;
      this.itemId = itemId;
      ItemDef item = ItemTable.getItem(this.itemId);
      super.height = ItemTable.groups[item.groupId].height;
   }

   public final void updateAnimation() {
      switch (this.state) {
         case 0:
         case 1:
            // Each step covers a quarter of the remaining gap, e.g. x 20 toward 100 moves by 20 to
            // 40.
            super.x += (short)(this.targetX - super.x >> 2);
            super.y += (short)(this.targetY - super.y >> 2);
            // With velocity starting at 6, the hop heights run 6, 11, 15, 18, 20, 21, 21, 20, 18,
            // 15, 11, 6, 0. Velocity then rests at -7 and the hop stops.
            if (this.velocity >= -6) {
               this.bounce += this.velocity;
               this.velocity--;
            }

            // Arrival needs only one axis within 4 pixels, and the hop must be back near the
            // ground.
            if ((
                  GameUtil.abs(super.x - this.targetX) < 4 || GameUtil.abs(super.y - this.targetY) < 4
               )
               && this.bounce <= 1) {
               super.x = this.targetX;
               super.y = this.targetY;
               this.velocity = 0;
               this.bounce = 0;
               if (this.state == 1) {
                  LevelWorld.removeSprite(this);
               }

               this.state = 2;
            }
            break;
         case 3:
            this.bounce += 3;
            // Rising 3 per step, the item is removed on the 17th step, when bounce reaches 51.
            if (this.bounce > 50) {
               LevelWorld.removeSprite(this);
            }
            break;
         case 4:
            // The item falls by 0, 1, 2, ... per step from 100. After 15 steps bounce is -5, and
            // the next step clamps it to 0 and rests.
            if (this.bounce > 0) {
               this.bounce -= this.velocity;
               this.velocity++;
            } else {
               this.bounce = 0;
               this.state = 2;
            }
      }
   }

   public final void paint(Graphics graphics) {
      graphics.drawImage(LevelWorld.statusIcon, super.x, super.y + 1, 33);
      if (this.kind == 0) {
         ItemDef item = ItemTable.getItem(this.itemId);
         item.drawSpriteScaled(graphics, super.x, super.y + this.wobble / 20 - this.bounce, 0, 33);
      } else {
         super.height = (short)(ItemTable.find(this.itemId).height + 10);
         ItemTable.drawIcon(graphics, this.itemId, super.x, super.y + this.wobble / 20 - this.bounce, 33);
      }

      // wobble cycles 0, -2, ..., -20 and then resets. wobble / 20 is -1 only at -20, which lifts
      // the item one pixel in eleven paints.
      this.wobble = (byte)(this.wobble - 2);
      if (this.wobble < -20) {
         this.wobble = 0;
      }
   }

   public final void setTarget(int unitId) {
      Sprite unit = LevelWorld.findUnitById(unitId);
      if (unit != null) {
         this.targetX = unit.x;
         this.targetY = unit.y;
         this.state = 1;
         this.bounce = 0;
      } else {
         this.bounce = 0;
         this.state = 3;
      }

      this.velocity = 6;
   }

   public final void placeAt(int unitId, short startX, short startY) {
      // A unitId of -2 rests at the start point at once. A found unit makes the item glide from
      // that unit out to the point. An unknown unit drops it there from height 100.
      if (unitId == -2) {
         super.x = startX;
         super.y = startY;
         this.state = 2;
      } else {
         Sprite unit = LevelWorld.findUnitById(unitId);
         if (unit != null) {
            super.x = unit.x;
            super.y = unit.y;
            this.state = 0;
            this.velocity = 6;
            this.bounce = 0;
         } else {
            this.state = 4;
            super.x = startX;
            super.y = startY;
            this.bounce = 100;
            this.velocity = 0;
         }
      }

      this.targetX = startX;
      this.targetY = startY;
   }
}
