/*
 * A map object drawn according to its kind: building slot contents, marker frames, a land-purchase
 * icon, a sprite frame mirrored by the player's facing, or a fixed item icon. paint first skips
 * off-screen objects of negative kind, then turns map coordinates into display coordinates with
 * Sprite.scale and picks the drawing; the two slot kinds go through drawItems.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MapObject extends Sprite
{
 public int kind;
 public short radius;

 public MapObject()
 {
  type = 1;
 }

 public MapObject(int kind, int x, int y, int radius)
 {
  this.type = 1;
  this.kind = kind;
  super.x = x;
  super.y = y;
  this.radius = (short)radius;
 }

 public MapObject(int x, int y)
 {
  type = 1;
  super.x = x;
  super.y = y;
 }
 
 public void paint(Graphics g)
 {
 	// skip objects that lie outside the visible area
 	if(kind < 0 &&
 	  (x*scale + radius / 2 < Camera.getInstance().x
 	  || x*scale - radius / 2 > Camera.getInstance().x + Game.screenWidth)) return; 
 	
 	int dispY = y*scale;
 	int dispX = x*scale;
  // Kinds with no case, such as -4, -1 or any positive kind, draw nothing.
  switch (kind)
  {
	 	case -8:
	 		drawItems(g, dispX, dispY, FarmScreen.barnSlots);
	 		break;
   case -7:
    drawItems(g, dispX, dispY, FarmScreen.coopSlots);
    break;
   case -6:

    FarmScreen.tcSprite.drawFrame(0, dispX, dispY, 0, 3, g);
    if (FarmerSprite.targetSlot != -1)
     FarmScreen.tcSprite.drawFrame(1, dispX, dispY, 0, 3, g);
    break;
   case -5:

    FarmScreen.mSprite.drawFrame(0, dispX, dispY, 0, 3, g);
    if (CoopAnimal.targetIndex != -1)
     FarmScreen.mSprite.drawFrame(2, dispX, dispY, 0, 3, g);
    break;
   case -3:
    // Anchor 40 is Graphics.RIGHT | BOTTOM, so the icon's bottom-right corner sits at the point.
    g.drawImage(FarmScreen.buyLandIcon, dispX, dispY, 40);
    break;
   case -2:
    // Drawn only while an action is active, passing 2 instead of 0 when the player faces left.
    if (FarmScreen.actionType != -1)
     FarmScreen.cutSprite.drawFrame(FarmScreen.spriteFrame, dispX, dispY, GameMidlet.player.facing == Walker.FACING_LEFT ? 2 : 0, 3, g);
    break;
   case 0:
    ItemTable.drawIcon(g, 243, dispX, dispY, 33);
    break;
  }
 }

	// Draws the icon of each slot at this position, plus the icon of the first animal still cooling down
	private static void drawItems(Graphics g, int dispX, int dispY, Vector slots) {
		Position pos;
		UnitData data;
		// A slot matches only when its scaled position equals this display position exactly.
		for(int a = 0; a < slots.size(); a++)
			if((pos = (Position)slots.elementAt(a)).x*Sprite.scale == dispX
			&& pos.y*Sprite.scale == dispY) {
				if((data = FarmAvatarData.findFarmObject(pos.z)).parentId != -1)
					ItemTable.drawIcon(g, data.parentId, dispX, dispY, 3);
				for(int b = 0; b < FarmScreen.animals.size(); b++)
					if(((MovingUnit)(FarmScreen.animals.elementAt(b))).unitType == pos.z
					&& (((MovingUnit)(FarmScreen.animals.elementAt(b))).cooldown > 0)) {
						// The icon drawn is the slot object's targetId, and the return ends the
						// whole method, so later matching slots are not drawn.
						ItemTable.drawIcon(g, data.targetId, dispX, dispY, 3);
						return;
					}
			}
	}
}
