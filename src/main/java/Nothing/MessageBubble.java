package Nothing;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble: wrapped text in a rounded box whose bottom centre sits at the given point.
 * It lasts a number of updates and then reports that it has expired.
 */
public final class MessageBubble {
   /**
    * The small system font is used both to measure the text in show and wrap and to draw it in
    * paint, so the sizes match what is drawn.
    */
   private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /** Widest line in pixels before the text wraps. */
   private static final int MAX_WIDTH = 110;

   /** The wrapped text. */
   public String[] lines;
   /** Drawn height in pixels. */
   public int height;
   public int width;
   /** 0 a player's bubble, 1 a system bubble. */
   public byte style;
   private int x;
   private int y;
   /** Updates left before the bubble expires. */
   private int ticks;

   public MessageBubble(int duration, String text, byte style) {
      this.style = style;
      show(duration, text);
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /** Replaces the text and restarts the time it stays. */
   public void show(int duration, String text) {
      // A duration of 1 expires on the first update; 0 or less also expires on the first update.
      ticks = duration;
      // Empty or null text still gives one empty line, so the bubble is one text line tall plus 6.
      lines = wrap(text == null ? "" : text);
      width = 0;
      for (int i = 0; i < lines.length; i++) {
         width = Math.max(width, FONT.stringWidth(lines[i]));
      }
      // 4 pixels of margin on each side. Height adds 3 above the text, matching the offset in
      // paint, and 3 below.
      width += 8;
      height = lines.length * FONT.getHeight() + 6;
   }

   /** Counts down; true once the bubble has expired. */
   public boolean update() {
      return --ticks <= 0;
   }

   public void paint(Graphics g) {
      // (x, y) is the bottom centre, so the box grows up and out from it.
      int left = x - width / 2;
      int top = y - height;
      g.setColor(style == 1 ? 0xFFF0A0 : 0xFFFFFF);
      g.fillRoundRect(left, top, width, height, 8, 8);
      g.setColor(0x404040);
      g.drawRoundRect(left, top, width, height, 8, 8);
      g.setFont(FONT);
      g.setColor(style == 1 ? 0x802000 : 0x000000);
      for (int i = 0; i < lines.length; i++) {
         g.drawString(lines[i], x, top + 3 + i * FONT.getHeight(), Graphics.HCENTER | Graphics.TOP);
      }
   }

   /** Splits the text at spaces into lines no wider than MAX_WIDTH. */
   private static String[] wrap(String text) {
      Vector out = new Vector();
      StringBuffer line = new StringBuffer();
      int start = 0;
      // The <= lets the text after the last space be taken as a word. A trailing space adds one
      // empty word.
      while (start <= text.length()) {
         int end = text.indexOf(' ', start);
         if (end < 0) {
            end = text.length();
         }
         String word = text.substring(start, end);
         // A single word wider than MAX_WIDTH is never split. It gets its own line, which is then
         // wider than the limit.
         if (line.length() > 0 && FONT.stringWidth(line.toString() + " " + word) > MAX_WIDTH) {
            out.addElement(line.toString());
            line.setLength(0);
         }
         if (line.length() > 0) {
            line.append(' ');
         }
         line.append(word);
         start = end + 1;
      }
      out.addElement(line.toString());
      String[] result = new String[out.size()];
      out.copyInto(result);
      return result;
   }
}
