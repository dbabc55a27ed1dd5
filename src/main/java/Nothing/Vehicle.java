/*
 * Animates the vehicle sprite used for the player's arrival and departure. start loads its image,
 * places it 300 map units right of the target, locks the camera and puts the player in state -1.
 * update runs each frame, moving it left and changing speed on a tick timer, and draw paints it.
 * phase, direction, target, active and finished are static and shared by every instance.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives across the bottom of the map from the right, slowing to a stop at target: phase 1 brings
 * the player there, phase -1 takes the player away and then moves the game on.
 */
public final class Vehicle {   
   private int x;
   private int y;
	private static byte phase;
	public static Position target;
	private static byte direction;
	private Image image;
	public static boolean active = false;
	private int speed;
	private int tick;
	private int resetValue;
	private static boolean finished = false;
	
	public final void start(final byte type) {
		// Ignored while a run is active or while the player is already in state -1, which start
		// itself sets.
		if (!active && GameMidlet.player.state != -1) {
			ResourceLoader.load(Strings.imgPath);
			image = ResourceLoader.loadImage("839");
			ResourceLoader.release();
			phase = type;
			if (phase == 1) {
				// Phase 1 places the camera 300 px left of the scaled target, less screenOffset.
				Camera.getInstance().x = Camera.getInstance().targetX = (Vehicle.target.x * Layout.scale) - Game.screenOffset - 300;
			}
			y = LevelWorld.mapHeight * LevelWorld.cellSize + (!Game.touchMode ? 0 : Game.barHeight) / Layout.scale;
			this.x = Vehicle.target.x + 300;   
			this.resetValue = 15;
			this.speed = 15;
			this.tick = 0;
			direction = 1;   
			active = true;
			GameMidlet.player.setState((byte) -1);
			Camera.cameraLocked = true;
			finished = false;
			if (phase == 1) {
				GameMidlet.player.isHidden = true;
			}
		}    
	}
	
	public final void update() {
      if ((direction == 1 && phase == 1) || (direction == -1 && phase == -1)) {
			// For phase -1, direction turns to -1 only at the stop, so on the next update the
			// screen request is made and the player hidden, once, guarded by finished.
			if (phase == -1 && !finished) {
				RequestSender.getInstance().requestScreen(8);
				GameMidlet.player.isHidden = true;
				finished = true;
			}
		}
		this.x -= this.speed;
		// Speed steps each time tick reaches 20. On arrival, speed 15 adds |15 - 7| = 8 per frame,
		// a step every 3 frames; after the stop, resetValue 8 makes speed 16 add 0, so the
		// departure speed settles at 16.
		this.tick += GameUtil.abs(this.resetValue - this.speed / 2);
		if (this.tick >= 20) {
				this.tick = 0;
				// With direction 1 this slows the vehicle; at 0 direction flips to -1, so later
				// steps raise the speed again while it keeps moving left.
				this.speed -= direction;		
				if (this.speed == 0) {
					direction = -1;
					this.resetValue = 8;
					GameMidlet.player.setPosition(this.x, target.y);
					GameMidlet.player.setState((byte) 0);	
					Camera.cameraLocked = false;
					GameMidlet.player.isHidden = false;
				}
			}				
		// Done once its right side, 58 units past x, is left of the camera; only phase -1 then
		// calls Game.advance.
		if ((this.x + 58) * Layout.scale < Camera.getInstance().x) {
			active = false;
			if (phase == -1) {
            Game.advance();
			}
		}
	}
	
	public final void draw(final Graphics g) {
		int dy = 0;
		// A 1 px bounce alternating every 3 frames while speed is above 1.
		if (this.speed > 1) dy = (Game.frameCount % 6 < 3) ? 1 : 0;
		g.drawImage(this.image, this.x * Layout.scale, (this.y + dy) * Layout.scale - this.image.getHeight(), Graphics.HCENTER | Graphics.TOP);
	}
}
