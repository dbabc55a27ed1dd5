package Nothing;

import Nothing.main.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Root of every screen and overlay: the shared metrics, and the three soft-key commands (left,
 * centre, right) that it paints on the bottom bar and activates from the soft keys, the fire key
 * or a tap on the bar.
 */
public abstract class Layout {
   /** Key indices of Game.isKeyPressed for the fire key and the two soft keys. */
   public static final int KEY_FIRE = 5, KEY_SOFT_LEFT = 10, KEY_SOFT_RIGHT = 11;

   /** UI scale (1 or 2) and the metrics derived from it, set by Game before any screen is built. */
   public static int scale = 1;
   public static int padding, margin, spacing, lineHeight, fontHeight, itemGap, TITLE_GAP, LINE_GAP;

   /** The soft-key commands. */
   public MenuEntry leftCommand, centerCommand, rightCommand;
   /** A command to run once at the next handleInput, e.g. a confirmation from a text field. */
   public MenuEntry pendingCommand;
   /** Drawn in the centre slot when the centre command has no label. */
   public Image centerIcon;
   /** True while a touch-scroll is in progress, which hides the selection highlight. */
   public boolean touchScrolling;

   /**
    * Sets every metric from the UI scale and the height of Game.font; Game calls it once at
    * start, before any screen is built.
    */
   public static void initMetrics(int uiScale, int textHeight) {
      scale = uiScale;
      fontHeight = textHeight;
      // With a 12 pixel font at scale 2, lineHeight is 16, padding 8, margin 10, itemGap 12 and
      // rowHeight 32.
      lineHeight = textHeight + 2 * uiScale;
      padding = 4 * uiScale;
      margin = 5 * uiScale;
      spacing = uiScale;
      itemGap = 6 * uiScale;
      TITLE_GAP = lineHeight;
      LINE_GAP = lineHeight;
      BaseScreen.rowHeight = lineHeight + 8 * uiScale;
   }

   /**
    * Per-frame input: a pending command runs first, then the left and right soft keys, the fire
    * key (centre command, else left) and a tap on the soft-key bar, whose thirds are left, centre
    * and right.
    */
   public void handleInput() {
      // The pending command is cleared before it runs, so a command that sets a new pending one
      // keeps it for the next frame. The keys are still checked in this same frame.
      if (pendingCommand != null) {
         MenuEntry command = pendingCommand;
         pendingCommand = null;
         run(command);
      }
      // Only one key or tap branch runs per frame, in this priority: left soft key, right soft
      // key, fire, then a tap on the bar.
      if (leftCommand != null && Game.isKeyPressed(KEY_SOFT_LEFT)) {
         run(leftCommand);
      } else if (rightCommand != null && Game.isKeyPressed(KEY_SOFT_RIGHT)) {
         run(rightCommand);
      } else if ((centerCommand != null || leftCommand != null) && Game.isKeyPressed(KEY_FIRE)) {
         // Fire runs the centre command, or the left one when there is no centre command.
         run(centerCommand != null ? centerCommand : leftCommand);
      } else if (Game.pointerPressed && Game.pointerY >= Game.screenHeight - Game.barHeight) {
         MenuEntry command = centerCommand;
         // On a 240 pixel wide screen, x below 80 is the left third and x of 160 or more is the
         // right third.
         if (Game.pointerX < Game.screenWidth / 3) {
            command = leftCommand;
         } else if (Game.pointerX >= Game.screenWidth - Game.screenWidth / 3) {
            command = rightCommand;
         }
         // A tap on a third that has no command is not consumed. A tap that runs a command clears
         // pointerPressed so it acts only once.
         if (command != null) {
            Game.pointerPressed = false;
            run(command);
         }
      }
   }

   /** Entries without an action report their index to this layout's onCommand. */
   private void run(MenuEntry command) {
      Game.activeMenu = this;
      command.activate();
   }

   /**
    * Paints the soft-key labels on the bottom bar, each on a small light plate of its own so it
    * can be read over any picture; a centre command without label shows centerIcon.
    */
   public void paint(Graphics g) {
      // This drops any translation and clip left by the screen's own painting, so the bar is drawn
      // in screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      int y = Game.screenHeight - Game.barHeight / 2 - fontHeight / 2;
      if (leftCommand != null && leftCommand.label != null) {
         drawLabel(g, leftCommand.label, 3 * scale, y, 0);
      }
      if (rightCommand != null && rightCommand.label != null) {
         drawLabel(g, rightCommand.label, Game.screenWidth - 3 * scale, y, 1);
      }
      if (centerCommand != null) {
         if (centerCommand.label != null) {
            drawLabel(g, centerCommand.label, Game.screenWidth / 2, y, 2);
         } else if (centerIcon != null) {
            g.drawImage(centerIcon, Game.screenWidth / 2, Game.screenHeight - Game.barHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         }
      }
   }

   /** One soft-key label (anchor 0 left, 1 right, 2 centre) on its plate. */
   private static void drawLabel(Graphics g, String label, int x, int y, int anchor) {
      int w = Game.font.stringWidth(label) + 4 * scale;
      // The plate reaches 2 * scale past the text on each side. A 30 pixel label at scale 1,
      // centred at x 120, gives a 34 pixel plate that starts at 103.
      int left = anchor == 0 ? x - 2 * scale : (anchor == 1 ? x - w + 2 * scale : x - w / 2);
      g.setColor(Game.PANEL_FILL);
      g.fillRect(left, y - scale, w, fontHeight + 2 * scale);
      g.setColor(Game.PANEL_BORDER);
      // drawRect covers one pixel more than its width and height, so the -1 keeps the border on
      // the filled plate.
      g.drawRect(left, y - scale, w - 1, fontHeight + 2 * scale - 1);
      Game.font.drawString(g, label, x, y, anchor);
   }

   /** Key-press event with the raw key code. */
   public void onKey(int keyCode) {
   }

   /** Command of a soft key or entry that has no action (MenuEntry.activate). */
   public void onCommand(int id) {
   }

   /** Command of a popup-menu item that has no action (ScrollMenu). */
   public void runCommand(int id) {
   }

   /** Per-frame logic. */
   public void update() {
   }
}
