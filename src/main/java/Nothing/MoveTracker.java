/*
 * Tracks a unit moving on screen. advance moves the current point half the remaining distance per
 * call and reports how close it is, and the draw methods hand this tracker to the shared unit
 * renderer. The constructor splits unitType into a column (type mod 4), a row (type div 4) and a
 * half, and sets a 13-entry step order.
 */
package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;

public final class MoveTracker {

     /**
      * With rotatedSteps set the step order starts at 11: 11, 12, then 0 to 10.
      */
     public MoveTracker(byte type, boolean rotatedSteps) {
         this(type);
         if(rotatedSteps) {
             int ai[] = {
                     11, 12, 0, 1, 2, 3, 4, 5, 6, 7,
                     8, 9, 10
            };
             steps = ai;
        }
    }

     public MoveTracker(byte type) {
         unitType = type;
         direction = 0;
         // For example, type 6 gives col 2, row 1 and half 1; columns 0 and 1 give half 0.
         col = unitType % 4;
         row = unitType / 4;
         half = col < 2 ? 0 : 1;
        int ai[] = {
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12
        };
         steps = ai;
    }

     public final void drawUnit(Graphics g) {
         Game.unitRenderer.drawUnit(g, this);
    }

     public final void drawShadow(Graphics g) {
         Game.unitRenderer.drawShadow(g, this);
    }

     public final void drawSelection(Graphics g) {
         Game.unitRenderer.drawSelection(g, this);
    }

     public final void drawUnitFlag(Graphics g, boolean own) {
         Game.unitRenderer.drawUnitFlag(g, this, own);
    }

     /**
      * Returns -1 when already at the target, 0 when it snaps there, 2 when within speed / 5 after
      * the step, and 1 otherwise.
      */
     public final int advance() {
         if(curX == targetX && curY == targetY)
             return -1;
         // The snap is needed because integer halving stalls near the target. Going from 0 to 10,
         // x becomes 5, then 7, then (10 - 7) / 2 is 1, so it snaps to 10.
         if(Math.abs((targetX - curX) / 2) <= 1 && Math.abs((targetY - curY) / 2) <= 1) {
             curX = targetX;
             curY = targetY;
             return 0;
         }
         if(curX != targetX)
             curX += (targetX - curX) / 2;
         if(curY != targetY)
             curY += (targetY - curY) / 2;
         if(GameUtil.distance(curX, curY, targetX, targetY) <= speed / 5)
             return 2;
         else
             return 1;
    }

    public int curX;
    public int curY;
    public int targetX;
    public int targetY;
    public boolean moving;
    public byte unitType;
    public byte direction;
    public boolean visible;
    public int col;
    public int row;
    public int half;
    public int speed;
    public int steps[];
}
