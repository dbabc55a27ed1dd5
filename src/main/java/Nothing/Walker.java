package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * A world object that stands, walks and talks: the base of units, animals and the sentinel
 * unit of LevelWorld.
 */
public class Walker extends Sprite {
   /** The mirrored facing (Sprite.TRANS_MIRROR); 0 faces right. */
   public static final byte FACING_LEFT = 2;

   public int id;
   public String label;
   /** 0 idle, 1 walking, 2/4/13 sitting or holding a tile, 6 tool, 10 asleep, -1 input disabled. */
   public byte state;
   /** The facing transform: 0 or FACING_LEFT. */
   public byte facing;
   /** Animation frame counter. */
   public int level;
   /** Speed in pixels per tick (Unit.stepMove: "with step 4, a cos of 1024 gives dx 4"). */
   public int step = 4;
   public int velocityX;
   public int velocityY;
   public int targetX;
   public int targetY;
   /** Hop: offset added to y while drawing, its speed, and its amplitude. */
   public byte hopOffset;
   public byte hopSpeed;
   public byte radius = 4;
   /** Speech bubble shown above the head, or null. */
   public MessageBubble bubble;

   /**
    * Starts at 0, 0. LevelWorld's sentinel for an exhausted list is put at y 10000 by drawSprites
    * itself; a walker placed there too (the player before its first area) would never be passed.
    */
   public Walker() {
   }

   public void setPosition(int x, int y) {
      this.x = this.targetX = x;
      this.y = this.targetY = y;
   }

   /**
    * Returns true when the step by dx, dy is refused (the walker is busy or the point is not
    * floor) and clears the velocity; otherwise the velocity becomes the step and walking starts.
    */
   public boolean tryMove(int dx, int dy) {
      // Any state other than idle (0) or walking (1) refuses the step, and the velocity is zeroed
      // so nothing drifts.
      if (state != 0 && state != 1) {
         velocityX = 0;
         velocityY = 0;
         return true;
      }
      state = 1;
      // The target point is checked, not the path to it, so dx and dy must be small enough not to
      // skip a wall.
      if (!LevelWorld.isFloor(x + dx, y + dy)) {
         velocityX = 0;
         velocityY = 0;
         // The player walking into a cell that is not floor uses it (a door, a shop, the friend
         // list...).
         useCell(x + dx, y + dy);
         return true;
      }
      // A step the player actually takes forgets the used cell, so walking back into the same door
      // uses it again.
      if (this == Nothing.main.GameMidlet.player) {
         usedCell = -1;
      }
      velocityX = dx;
      velocityY = dy;
      return false;
   }

   /** The cell the player last used by walking into it, or -1 (a new walk by tap forgets it). */
   static int usedCell = -1;

   /** The player uses the cell at x, y (LevelWorld.handleTap) once, until it takes a step again. */
   public final void useCell(int x, int y) {
      int cell = LevelWorld.cellIndexAt(x, y);
      // Only the player uses cells, and only once per cell: pressing against a door keeps calling
      // tryMove but opens it a single time.
      if (this == Nothing.main.GameMidlet.player && cell != usedCell) {
         usedCell = cell;
         world.handleTap(x, y);
      }
   }

   /**
    * After a refused step, tries its horizontal part and then its vertical part alone; the first
    * free one becomes the velocity.
    */
   public boolean tryWallSlide(int dx, int dy) {
      // The horizontal part is tried first, so against a corner where both parts are free the
      // walker slides along x.
      if (dx != 0 && LevelWorld.isFloor(x + dx, y)) {
         velocityX = dx;
         velocityY = 0;
         return true;
      }
      if (dy != 0 && LevelWorld.isFloor(x, y + dy)) {
         velocityX = 0;
         velocityY = dy;
         return true;
      }
      return false;
   }

   public void paint(Graphics g) {
      if (bubble != null) {
         // The bubble sits 45 world units above the feet and is scaled to screen pixels like the
         // sprite.
         bubble.setPosition(x * scale, (y - 45) * scale);
         bubble.paint(g);
      }
   }

   public void updateAnimation() {
      // update() returning true means the bubble has run its course; it is then dropped.
      if (bubble != null && bubble.update()) {
         bubble = null;
      }
   }
}
