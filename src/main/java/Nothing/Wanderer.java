/*
 * Small companion that follows its owner unit: it idles and wanders near the owner and walks to
 * queued points when the owner moves away. updateAnimation is the per-frame driver. It advances
 * the frame and queues a path point whenever the owner is more than 40 units from the last queued
 * one. Then it either counts down the idle time or calls moveTowardTarget. createTarget pops the
 * next queued point or picks a small random step, and resetMovement ends a walk and starts the
 * next one at once if points are waiting. Speed, flipping and sprite frames come from the owner's
 * dropId entry in ItemTable.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Wanderer extends MovingUnit {
	public static Image images[] = new Image[2];
	/**
	 * Rows are states, 0 and 2 for idle poses and 1 for walking; each row holds 12 frame steps of
	 * sprite frame indices, so frame runs 0 to 11.
	 */
	private static final byte frameTable[][] = { { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3 }, { 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1 }, { 2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3 } };
	private Vector path = new Vector();
	public Unit owner;
	private int lastTargetX;
	private int lastTargetY;
	private int speedLevel;
	private int bobOffset;
	private int bobDirection;
	private boolean flipped;

	public Wanderer(final Unit origin) {
	   super.type = 4;
		this.owner = origin;
		this.target = new Position();
		// Starts at a random spot around the owner, and the movement origin targetX/targetY starts
		// there too.
		this.target.x = this.owner.x - 40 + GameUtil.nextRandom(80);
		this.target.y = this.owner.y - 20 + GameUtil.nextRandom(40);
		this.targetX = this.x = this.target.x;
		this.targetY = this.y = this.target.y;
		final MultiFrameEntity npc = (MultiFrameEntity)ItemTable.getItem(this.owner.dropId);
		this.speedLevel = npc.groupId;
		// An entry whose first y offset is below -20 is flipped: it uses the other base image,
		// bobs while walking and always takes pose 2 when idle.
		if (npc.yOffsets[0] < -20) {
			this.flipped = true;
			this.bobDirection = 1;
		}
	}

	public final void createTarget() {
	   	if (path.size() > 0) {
	   		final Position p = (Position) path.elementAt(0);
	   		this.target.x = p.x;
				this.target.y = p.y;
				path.removeElementAt(0);
			} else {
				// With no queued point, x is nudged by nextRandom(20) - 10, unless that lands 35
				// or more units from the player; y stays the current y.
				int xInc = GameUtil.nextRandom(20) - 10;
				if (GameUtil.abs((this.target.x + xInc) - GameMidlet.player.x) >= 35) {	   			
					xInc = 0;
				}
				target.x += xInc;
				target.y = y;
			}
      	// keep target inside the map
      	if (target.x < 0) {
         	// This is an else-if chain, so each call corrects only the first bound found out of
         	// range, in this order.
         	target.x = 5;
      	} else if (target.x > LevelWorld.mapWidth * LevelWorld.cellSize) {
         	target.x = LevelWorld.mapWidth * LevelWorld.cellSize - 5;
         	return;
      	} else if (target.y < 0) {
         	target.y = 5;
      	} else if (target.y > (LevelWorld.mapHeight * LevelWorld.cellSize) - 24) {
         	target.y = (LevelWorld.mapHeight * LevelWorld.cellSize) - 30;
      	}
   }
	public final void onPathStart() {
		createTarget();
	}

	public final void resetMovement() {
		super.resetMovement();
		// This is the idle wait before the next wander; with queued points it is cleared, and
		// walking starts at once with step 2 + speedLevel.
		this.delayTicks = 50 + GameUtil.nextRandom(100);
		if (this.path.size() > 0) {
			createTarget();
			if (this.target.x > this.x) {
				super.facing = 0;
			} else {
				super.facing = Walker.FACING_LEFT;
			}
			computeTargetDistance();
			this.state = 1;
			this.delayTicks = 0;
			stepCount = 1;
			step = 2 + this.speedLevel;
		} else {
			// Otherwise the next wander step is 1 + nextRandom(speedLevel).
			step = 1 + GameUtil.nextRandom(this.speedLevel);
		}
	}
	
	public final void updateAnimation() {
		// The frame advances every 3 - speedLevel ticks: every third tick at speedLevel 0, every
		// tick at 2.
		if (Game.frameCount % (3-speedLevel) == 0) {
			++this.frame;
		}
		// A flipped wanderer bobs only while walking level: bobOffset climbs to 4, then falls to
		// -4, and repeats.
		if (this.state == 1 && this.y == this.targetY && flipped) {
			if (this.bobDirection == 1) {
				++this.bobOffset;
				if (this.bobOffset > 3) {
					this.bobDirection = -1;
				}
			} else {
				--this.bobOffset;
				if (this.bobOffset < -3) {
					this.bobDirection = 1;
				}
			}
		}
		if (this.frame >= 12) {
			this.frame = 0;
		}
		// Once the owner is more than 40 units from the last queued point, a point beside it is
		// queued: 10 plus nextRandom(20) units behind its facing.
		if (this.lastTargetX != this.owner.x || this.lastTargetY != this.owner.y) {
			final int distance = GameUtil.distance(this.lastTargetX, this.lastTargetY, this.owner.x, this.owner.y);
			if (distance > 40) {
				int xDelta = 10 + GameUtil.nextRandom(20);
				if (this.owner.facing == 0) {
					xDelta = -(10 + GameUtil.nextRandom(20));
				}
				// The sideways offset is kept only if that cell's type is 80; otherwise the point
				// uses the owner's x.
				if (LevelWorld.cellTypeAt(this.owner.x + xDelta, this.owner.y) != 80) {
					xDelta = 0;
				}
				this.path.addElement(new Position(this.owner.x + xDelta, this.owner.y));
				this.lastTargetX = this.owner.x + xDelta;
				this.lastTargetY = this.owner.y;
			}
		}
		if (this.state != 1) {
			if (this.delayTicks > 0) {
				// While idle, each frame wrap picks a random pose; only 2 is kept, with a random
				// facing, and anything else becomes 0.
				if (this.frame == 0) {
					this.state = (byte)GameUtil.nextRandom(3 + (this.speedLevel << 1));
					if (this.state != 2) {
						this.state = 0;
					} else {
						this.facing = (byte)GameUtil.randomPick(0, Walker.FACING_LEFT);
					}
					if (this.flipped) {
						this.state = 2;
					}
				}
				--this.delayTicks;
				// Straying more than 35 units from the owner ends the idle at once with step 4, so
				// the next tick starts a walk.
				if (GameUtil.distance(this.x, this.y, this.owner.x, this.owner.y) > 35) {
					super.resetMovement();
					this.delayTicks = 0;
					this.step = 4;
				}
			} else {
				createTarget();
				if (this.target.x > this.x) {
					super.facing = 0;
				} else {
					super.facing = Walker.FACING_LEFT;
				}
				computeTargetDistance();
				this.state = 1;
			}
		} else {
			moveTowardTarget();
		}
	}

	public final void paint(final Graphics g) {
		// Skipped when more than 15 units outside the camera's horizontal view, or while the owner
		// is busy.
		if ((this.x + 15) * Sprite.scale < Camera.getInstance().x || (this.x - 15) * Sprite.scale > Camera.getInstance().x + Game.screenWidth || (this.owner.isBusy)) return;
		final MultiFrameEntity npc = (MultiFrameEntity)ItemTable.getItem(this.owner.dropId);
		final SpriteRegion image = ItemTable.regions[npc.frameIds[frameTable[this.state][this.frame]]];
		// The base image is drawn first, then the current frame region with the entry's per-frame
		// offsets and the bob, using facing as the drawRegion transform.
		g.drawImage(images[this.flipped ? 0 : 1], this.x * Sprite.scale, (this.y-1) * Sprite.scale, Graphics.HCENTER | Graphics.VCENTER);
		
		g.drawRegion(ItemTable.get(image.imageIndex).image, image.srcX * Sprite.scale, image.srcY * Sprite.scale, image.width * Sprite.scale, image.height * Sprite.scale, super.facing, this.x * Sprite.scale + (npc.xOffsets[frameTable[this.state][this.frame]] * Sprite.scale), 
				(this.y + this.bobOffset) * Sprite.scale + (npc.yOffsets[frameTable[this.state][this.frame]] * Sprite.scale), 0); 
	}
	
	public final void drawWithHealth(final Graphics g, final int x, final int y, final int percent) {
		final MultiFrameEntity npc = (MultiFrameEntity)ItemTable.getItem(this.owner.dropId);
		final SpriteRegion image = ItemTable.regions[npc.frameIds[frameTable[this.state][this.frame]]];
		final int yPos = y + npc.yOffsets[frameTable[this.state][this.frame]] * Sprite.scale;
		// The bar is 20 px wide above the sprite, and the fill width is 20 * percent / 100, so 50
		// fills 10 px.
		MenuPanel.fillBox(x - 10, yPos - 10, 20, 3, 11381824, g);
		g.setColor(11072024);
		g.drawRect(x - 10, yPos - 10, 20, 3);
		MenuPanel.fillBox(x - 9, yPos - 9, (20 * percent) / 100, 2, 16644608, g);
		g.drawImage(images[this.flipped ? 0 : 1], x, y-1, Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(ItemTable.get(image.imageIndex).image, image.srcX * Sprite.scale, image.srcY * Sprite.scale, image.width * Sprite.scale, image.height * Sprite.scale, super.facing, x + (npc.xOffsets[frameTable[this.state][this.frame]] * Sprite.scale), 
				yPos + this.bobOffset * Sprite.scale, 0); 
	}	
	
	public final void moveTowardTarget() {
		// Below an owner delay of 70, speed is that percentage of step: step 3 at delay 50 gives
		// 1. At 70 or more the full step is used, and speed never drops below 1.
		int speed = this.step * this.owner.delay / 100;
		if (this.owner.delay >= 70) {
			speed = this.step;
		}
		if (speed < 1) {
		   speed = 1;
		}
		// Position is recomputed from the origin targetX/targetY as stepCount * speed along angle.
		// The >> 10 drops the fixed-point fraction, and y is negated because screen y grows
		// downward.
		final int vx = speed * (this.stepCount * GameUtil.cos(GameUtil.normalizeAngle(this.angle))) >> 10;
		final int vy = -speed * (this.stepCount * GameUtil.sin(GameUtil.normalizeAngle(this.angle))) >> 10;
		this.x = this.targetX + vx;
		this.y = this.targetY + vy;			
		final int distance = GameUtil.distance(this.targetX, this.targetY, this.x, this.y);
		++this.stepCount;
		// Going past the distance computed for the target ends the walk through resetMovement.
		if (distance > this.distanceToTarget) {
			this.resetMovement();
		}
	}	

}
