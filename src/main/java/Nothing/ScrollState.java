package Nothing;

import Nothing.main.Game;

/**
 * The touch-scrolled list of the current screen (Game.scrollState): a grid of count items of
 * itemW by itemH laid out contentW wide, seen through a view of viewW by viewH at (x, y). A drag
 * in the view scrolls it, a tap selects the item under the pointer through the screen's
 * setMode(index, true), and setTouchScrolling(true/false) marks a drag so the screen hides its
 * highlight meanwhile.
 */
public final class ScrollState {
   /** Scroll position of the list, in pixels from its top, eased toward scrollTarget. */
   public static int scrollOffset;
   /** The position the list is scrolling to. */
   public static int scrollTarget;
   /** True while a screen's list is laid out; cleared when that screen closes. */
   public boolean active;

   private int x, y, itemW, itemH, contentH, viewW, viewH, count, columns;
   private boolean tracking, dragging;
   private int startOffset;
   /** The screen the list belongs to: the current screen at the first update after setLayout. */
   private BaseScreen owner;

   public final void setLayout(int x, int y, int itemW, int itemH, int contentW, int contentH, int viewW, int viewH, int count) {
      this.x = x;
      this.y = y;
      this.itemW = itemW;
      this.itemH = itemH;
      this.contentH = contentH;
      this.viewW = viewW;
      this.viewH = viewH;
      this.count = count;
      // E.g. content 200 wide with items 50 wide gives 4 columns; a zero item width gives 1.
      columns = itemW > 0 ? contentW / itemW : 1;
      if (columns < 1) {
         columns = 1;
      }
      // Every new layout starts at the top.
      scrollOffset = scrollTarget = 0;
      tracking = dragging = false;
      // The owner is bound again at the next update to whichever screen is current.
      owner = null;
      active = true;
   }

   /** Scrolls just far enough that the item's row is in view. */
   public final void setSelection(int index) {
      if (index < 0 || itemH <= 0) {
         return;
      }
      // E.g. index 9 with 4 columns and rows 30 high gives top 60.
      int top = index / columns * itemH;
      if (top < scrollTarget) {
         scrollTarget = top;
      } else if (top + itemH > scrollTarget + viewH) {
         scrollTarget = top + itemH - viewH;
      }
      scrollTarget = clamp(scrollTarget);
   }

   /** Per frame: follows a drag, turns a tap into a selection and eases the scroll. */
   public final void update() {
      if (!active) {
         return;
      }
      BaseScreen screen = Game.currentScreen;
      if (owner == null) {
         owner = screen;
      } else if (owner != screen) {
         // Its screen has closed: the list no longer takes touches.
         active = false;
         return;
      }
      // Touches belong to a dialog or popup while one is up.
      if (!tracking && Game.pointerPressed && inView(Game.pressX, Game.pressY) && Game.activeDialog == null && Game.popup == null) {
         tracking = true;
         dragging = false;
         // Remembers the offset at the press so the drag moves the list relative to it.
         startOffset = scrollOffset;
      }
      if (tracking) {
         int dy = Game.pointerY - Game.pressY;
         // A move must exceed 10 pixels times the scale to count as a drag; a list that fits its
         // view never drags, so touches stay taps.
         if (!dragging && GameUtil.abs(dy) > 10 * Layout.scale && contentH > viewH) {
            dragging = true;
            screen.setTouchScrolling(true);
         }
         if (dragging) {
            // Both values are set together so the list follows the finger without easing.
            scrollOffset = scrollTarget = clamp(startOffset - dy);
         }
         if (!Game.pointerDown) {
            tracking = false;
            if (dragging) {
               dragging = false;
               screen.setTouchScrolling(false);
            } else if (inView(Game.pointerX, Game.pointerY)) {
               // inView already ensured itemW and itemH are positive, so these divisions are by
               // nonzero values.
               int column = (Game.pointerX - x) / itemW;
               int index = (Game.pointerY - y + scrollOffset) / itemH * columns + column;
               // A tap right of the last full column or past the last item selects nothing.
               if (column < columns && index >= 0 && index < count) {
                  screen.setMode(index, true);
               }
            }
         }
      }
      if (!dragging && scrollOffset != scrollTarget) {
         // Moves a third of the remaining distance per frame, e.g. 90 then 60, 40 and on; under 3
         // pixels it snaps.
         int step = (scrollTarget - scrollOffset) / 3;
         if (step == 0) {
            scrollOffset = scrollTarget;
         } else {
            scrollOffset += step;
         }
      }
   }

   private boolean inView(int px, int py) {
      return itemW > 0 && itemH > 0 && px >= x && px < x + viewW && py >= y && py < y + viewH;
   }

   private int clamp(int offset) {
      // Content shorter than the view gives a negative maximum, which the last line turns into 0.
      int max = contentH - viewH;
      if (offset > max) {
         offset = max;
      }
      return offset < 0 ? 0 : offset;
   }
}
