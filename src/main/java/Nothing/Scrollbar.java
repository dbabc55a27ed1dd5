package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * The one vertical scroll bar: a track as tall as the view with a thumb sized by the share of
 * the content in view; drawn only when the content is taller than the view.
 */
public final class Scrollbar {
   private static Scrollbar instance;
   private int contentHeight;
   private int viewHeight;
   private int position;
   private int target;

   public static Scrollbar getInstance() {
      if (instance == null) {
         instance = new Scrollbar();
      }
      return instance;
   }

   public final void setMetrics(int contentHeight, int viewHeight) {
      this.contentHeight = contentHeight;
      this.viewHeight = viewHeight;
   }

   /** current is where the content is now, target where it is scrolling to. */
   public final void setOffset(int current, int target) {
      this.position = current;
      this.target = target;
   }

   public final void paint(Graphics g, int x, int y) {
      // Also keeps the divisions below from dividing by zero.
      if (contentHeight <= viewHeight || viewHeight <= 0) {
         return;
      }
      int width = 3 * Layout.scale;
      // E.g. view 100 over content 400 gives a thumb 25 high, but never under 8 pixels times the
      // scale.
      int thumb = viewHeight * viewHeight / contentHeight;
      if (thumb < 8 * Layout.scale) {
         thumb = 8 * Layout.scale;
      }
      // The position is held to the scroll range so the thumb stays on the track.
      int pos = position;
      if (pos < 0) {
         pos = 0;
      } else if (pos > contentHeight - viewHeight) {
         pos = contentHeight - viewHeight;
      }
      // E.g. position 150 of range 300, view 100, thumb 25 puts the thumb 37 below the top.
      int thumbY = y + pos * (viewHeight - thumb) / (contentHeight - viewHeight);
      g.setColor(0x8a6a3a);
      g.fillRect(x, y, width, viewHeight);
      // The thumb is lit while the list is still moving.
      g.setColor(position != target ? 0xffe08a : 0xf2b640);
      g.fillRect(x, thumbY, width, thumb);
   }
}
