package Nothing;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text face of the game: a device font drawn in one colour. Anchors are 0 left, 1 right and
 * 2 centred on x; y is the top of the text.
 */
public final class BitmapFont {
   private final Font font;
   private final int color;

   public BitmapFont(int style, int size, int color) {
      // The face is always proportional; only style and size vary.
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
      this.color = color;
   }

   public final void drawString(Graphics g, String s, int x, int y, int anchor) {
      if (s == null) {
         return;
      }
      // Any anchor other than 1 or 2 is drawn left-aligned.
      int a = Graphics.LEFT;
      if (anchor == 1) {
         a = Graphics.RIGHT;
      } else if (anchor == 2) {
         a = Graphics.HCENTER;
      }
      g.setFont(font);
      g.setColor(color);
      // MIDP requires both a horizontal and a vertical anchor bit, so TOP is always added.
      g.drawString(s, x, y, a | Graphics.TOP);
   }

   public final int stringWidth(String s) {
      return s == null ? 0 : font.stringWidth(s);
   }

   public final int getHeight() {
      return font.getHeight();
   }

   /**
    * Breaks the text into lines no wider than maxWidth, at spaces where it can and inside a word
    * that is wider than a line; a newline always ends a line.
    */
   public final Vector wrapText(String text, int maxWidth) {
      Vector lines = new Vector();
      if (text == null) {
         return lines;
      }
      String[] paragraphs = split(text, "\n");
      for (int p = 0; p < paragraphs.length; p++) {
         String rest = paragraphs[p];
         while (font.stringWidth(rest) > maxWidth) {
            // Starts one character short and shrinks until the prefix fits. A single character
            // always forms a line, even if wider than maxWidth, so the loop always advances.
            int cut = rest.length() - 1;
            if (cut < 1) {
               cut = 1;
            }
            while (cut > 1 && font.substringWidth(rest, 0, cut) > maxWidth) {
               cut--;
            }
            // A space at the break is dropped. A space at index 0 is never used, so no emitted
            // line is empty.
            int space = rest.lastIndexOf(' ', cut);
            if (space > 0) {
               cut = space;
            }
            lines.addElement(rest.substring(0, cut));
            rest = rest.substring(space > 0 ? cut + 1 : cut);
         }
         // The last piece is added even when empty, so a blank paragraph gives a blank line.
         lines.addElement(rest);
      }
      return lines;
   }

   public final String[] wrap(String text, int maxWidth) {
      Vector lines = wrapText(text, maxWidth);
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /** Every piece between separators, empty ones included. */
   public static String[] split(String s, String sep) {
      Vector parts = new Vector();
      int start = 0;
      int at;
      // Splitting "a\n\nb" on "\n" gives "a", "" and "b"; a trailing separator gives a trailing
      // "".
      while ((at = s.indexOf(sep, start)) >= 0) {
         parts.addElement(s.substring(start, at));
         start = at + sep.length();
      }
      parts.addElement(s.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /** Replaces every occurrence of from by to. */
   public static String replace(String s, String from, String to) {
      // An empty from would match at the same index forever, so the text is returned as is.
      if (s == null || from == null || from.length() == 0) {
         return s;
      }
      StringBuffer out = new StringBuffer();
      int start = 0;
      int at;
      // The search resumes after each inserted to, so a to that contains from is not replaced
      // again.
      while ((at = s.indexOf(from, start)) >= 0) {
         out.append(s.substring(start, at)).append(to);
         start = at + from.length();
      }
      out.append(s.substring(start));
      return out.toString();
   }
}
