package Nothing;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A playing card of the table games. The id is rank * 4 + suit (rank 0 is "3", 12 is "2"),
 * -1 is a face-down card. It is drawn centred on x, y with BattleScreen's card size and glides
 * toward targetX, targetY.
 */
public final class Card {
   private static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
   private static final String[] SUITS = {"\u2660", "\u2663", "\u2666", "\u2665"};
   private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

   public byte id;
   /** Meld group, 0 for none. */
   public byte group;
   public int x;
   public int y;
   public int targetX;
   public int targetY;
   /** Drawn as a face-down card until revealed. */
   public boolean hidden;
   /** Marked for play (drawn lifted). */
   public boolean raised;
   /** Distance to the target when it was set. */
   public int speed;

   public Card(byte id) {
      this.id = id;
   }

   public Card(byte id, boolean hidden) {
      this.id = id;
      this.hidden = hidden;
   }

   /** Moves toward the target: 1 while moving, -1 on the step that arrives, 0 when at rest. */
   public int animate() {
      if (x == targetX && y == targetY) {
         return 0;
      }
      // Halves the gap each step and snaps once both halves are at most 1. Gap 20 moves 10, 5, 2,
      // then snaps.
      int dx = (targetX - x) / 2;
      int dy = (targetY - y) / 2;
      if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
         x = targetX;
         y = targetY;
         return -1;
      }
      x += dx;
      y += dy;
      return 1;
   }

   /** The whole card. */
   public void drawSelection(Graphics g) {
      drawCard(g, x, y, BattleScreen.slotWidth, BattleScreen.slotHeight, false);
   }

   /** The whole card with a shadow at its right edge, over the card beside it. */
   public void drawShadow(Graphics g) {
      int w = BattleScreen.slotWidth;
      int h = BattleScreen.slotHeight;
      g.setColor(0x303030);
      // The shadow is drawn first, 2 px right and down, so the card covers all of it but the lower
      // and right edges.
      g.fillRoundRect(x - w / 2 + 2, y - h / 2 + 2, w, h, 6, 6);
      drawCard(g, x, y, w, h, false);
   }

   /** Only the left strip of the card, where the next card covers the rest. */
   public void drawPartial(Graphics g) {
      int w = BattleScreen.slotWidth;
      int h = BattleScreen.slotHeight;
      // clipRect only narrows the clip, so the old clip is saved and restored for later drawing.
      int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
      // Keeps the left half; the extra pixel of height takes in the outline's bottom row.
      g.clipRect(x - w / 2, y - h / 2, w / 2, h + 1);
      drawCard(g, x, y, w, h, false);
      g.setClip(cx, cy, cw, ch);
   }

   /** A small card for narrow screens; marked draws it highlighted. */
   public void drawSmall(Graphics g, boolean marked) {
      drawCard(g, x, y, 14 * Layout.scale, 20 * Layout.scale, marked);
   }

   private void drawCard(Graphics g, int cx, int cy, int w, int h, boolean marked) {
      int left = cx - w / 2;
      int top = cy - h / 2;
      // Any negative id draws the back, not only -1.
      if (id < 0) {
         g.setColor(0x2050A0);
         g.fillRoundRect(left, top, w, h, 6, 6);
         g.setColor(0xFFFFFF);
         g.drawRoundRect(left + 2, top + 2, w - 4, h - 4, 4, 4);
         return;
      }
      g.setColor(marked ? 0xFFFCAD : 0xFFFFFF);
      g.fillRoundRect(left, top, w, h, 6, 6);
      g.setColor(marked ? 0xFF0000 : 0x000000);
      g.drawRoundRect(left, top, w, h, 6, 6);
      g.setFont(FONT);
      g.setColor(id % 4 >= 2 ? 0xD00000 : 0x000000);
      // Example: id 45 is rank 45 / 4 = 11, "A", with suit 45 % 4 = 1, drawn black.
      g.drawString(RANKS[id / 4 % 13], left + 2, top + 1, Graphics.LEFT | Graphics.TOP);
      g.drawString(SUITS[id % 4], left + 2, top + 1 + FONT.getHeight(), Graphics.LEFT | Graphics.TOP);
   }
}
