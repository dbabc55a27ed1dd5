package Nothing.main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Nothing.AbstractScreen;
import Nothing.Action;
import Nothing.BaseScreen;
import Nothing.BattleScreen;
import Nothing.BitmapFont;
import Nothing.Camera;
import Nothing.ChoicePopup;
import Nothing.CityMapScreen;
import Nothing.FloatingText;
import Nothing.FrameImage;
import Nothing.InfoOverlay;
import Nothing.Layout;
import Nothing.LevelWorld;
import Nothing.MenuEntry;
import Nothing.MenuPanel;
import Nothing.MessageDialog;
import Nothing.MessageInput;
import Nothing.MoveTracker;
import Nothing.ResourceLoader;
import Nothing.ScreenEntity;
import Nothing.ScrollMenu;
import Nothing.ScrollState;
import Nothing.Sprite;
import Nothing.StatusBar;
import Nothing.Strings;
import Nothing.TitleBar;

/**
 * The engine: the one Canvas of the game (Game.canvas) and, as statics, everything the screens
 * share: screen metrics, fonts and painters, the latched key and pointer input, the current screen
 * and the layers above it (message input, dialog, popup, scroll menu, overlay), the per-frame
 * entity lists, and the game loop that runs them all on one thread.
 */
public class Game extends Canvas implements Runnable {

   /** The one instance, set on the Display by GameMidlet. */
   public static Game canvas;

   // ---- metrics, set by layout() before any screen is built ----
   public static int screenWidth, screenHeight, centerX, centerY;
   /** Height of the soft-key bar at the bottom of the screen. */
   public static int barHeight;
   public static int viewHeight, contentHeight, contentTop, footerHeight;
   public static int rowOffset, rowY, dropY, topOffset, viewBottom, scrollY, scrollOffset;
   public static int screenOffset, inputOffset, margin, touchOffsetY, dragOffsetX;
   /** UI size level 0..2 (small, medium, large screens). */
   public static int layoutMode;
   public static boolean touchMode, largeScreen, wideLayout, hasSpecialSlot, titleEnabled;
   public static boolean dirty;

   // ---- plain state values kept for the screens ----
   public static int state, menuState, loadState, readyState, returnMode, viewMode, syncState;

   // ---- input ----
   /** Press edges (cleared at the end of each frame or by isKeyPressed), held keys, release edges. */
   public static boolean[] keyPressed = new boolean[16];
   public static boolean[] keysHeld = new boolean[16];
   public static boolean[] keysLast = new boolean[16];
   /**
    * Key-down pulses (isKeyDown): true for the one frame in which a key goes down, and again for
    * each repeat the device sends while it is held, so a cursor steps once per press.
    */
   public static boolean[] keys = new boolean[16];
   public static int pointerX, pointerY, pressX, pressY, lastPointerX, lastPointerY, lastTouchX;
   public static boolean pointerPressed, pointerReleased, pointerDragged, pointerDown;
   public static boolean fireHeld, fireTapped;
   /** Input events queued by the event thread as int[] {type, a, b}, latched by the game thread. */
   public static Vector eventQueue = new Vector();
   public static int frameCount;

   // ---- layers and shared widgets ----
   public static BaseScreen currentScreen;
   private static BaseScreen previousScreen;
   /** The layout whose soft key or entry is being activated (see Layout). */
   public static Layout activeMenu;
   /** The dialog slot: MessageDialog, MessageBox or FormDialog. */
   public static AbstractScreen activeDialog;
   /** The message / confirm / choice popup. */
   public static ChoicePopup popup;
   public static InfoOverlay overlay;
   public static ScrollMenu scrollMenu;
   public static ScrollState scrollState;
   public static MessageDialog inputDialog;
   public static LevelWorld mapView;
   public static TitleBar titleBar;
   public static Box[] softKeys, headerButtons, frames;
   public static InputState inputState = new InputState();
   public static Image logo;
   public static MenuEntry cancelEntry;

   /** Per-frame entity list (ScreenEntity), floating texts and status-line messages. */
   public static Vector entities = new Vector();
   public static Vector floatingTexts = new Vector();
   public static Vector messages = new Vector();

   // ---- fonts ----
   public static BitmapFont font, smallFont, textFont, titleFont, subFont, nameFont, timerFont;
   public static BitmapFont bigFont, labelFont, infoFont, boldFont, altFont, fontIcon;

   // ---- painters and small widgets ----
   public static Skin panel = new Skin();
   public static UnitPainter unitRenderer = new UnitPainter();
   public static Backdrop background = new Backdrop();
   public static ScreenEffect screenEffect = new ScreenEffect();
   public static TouchPad touchInput = new TouchPad();
   public static TextPos versionPos = new TextPos();
   public static Banner regionTitle = new Banner();
   public static Banner roomBanner = new Banner();
   public static TouchTracker touchTracker = new TouchTracker();
   public static Hud hud = new Hud();
   public static SideMenu sideMenu = new SideMenu();
   public static CursorMenu cursorMenu = new CursorMenu();
   public static UnitBar statusBar = new UnitBar();

   /** The panel colours: a light green fill with a dark green border. */
   /** Light panel fill and its border (the soft-key plates of Layout use them too). */
   public static final int PANEL_FILL = 0xecfbe9, PANEL_BORDER = 0x579147, HIGHLIGHT = 0xbdfaa8;

   /** Milliseconds per frame. */
   private static final int FRAME_TIME = 50;
   private static final int EV_KEY_DOWN = 0, EV_KEY_UP = 1, EV_POINTER_DOWN = 2, EV_POINTER_DRAG = 3,
         EV_POINTER_UP = 4, EV_KEY_REPEAT = 5;
   private static boolean running;
   /** Set when a screen painted the entity layer itself during this frame (drawOverlay). */
   private static boolean entitiesPainted;
   private static boolean loadingShown;

   public Game() {
      setFullScreenMode(true);
      // The statics reach the canvas through this field: init() and layout() read its size, so a
      // Game must exist before init() runs.
      canvas = this;
   }

   // =====================================================================================
   // Start-up and layout
   // =====================================================================================

   /**
    * Creates the fonts and the shared widgets and sets every metric from the canvas size. Runs
    * once, before any screen is built.
    */
   public static void init() {
      font = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
      smallFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x303030);
      textFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x202020);
      titleFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffffff);
      subFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff);
      nameFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffffff);
      timerFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffff00);
      bigFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0x000000);
      labelFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffffff);
      infoFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff);
      boldFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
      altFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_LARGE, 0x000000);
      fontIcon = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffdd00);
      // layout() reads font.getHeight(), so the fonts come first.
      layout(canvas.getWidth(), canvas.getHeight());
      softKeys = new Box[] { new Box(), new Box(), new Box() };
      headerButtons = new Box[] { new Box() };
      frames = new Box[] { new Box() };
      // The boxes are created after layout(), whose own sizeBoxes() call returned early while they
      // were null, so they are sized here.
      sizeBoxes();
      titleBar = new TitleBar();
      overlay = InfoOverlay.getInstance();
      scrollMenu = new ScrollMenu();
      scrollState = new ScrollState();
      inputDialog = new MessageDialog();
      mapView = new LevelWorld();
      cancelEntry = new MenuEntry(Strings.cancelLabel, -1);
      touchInput.enabled = touchMode;
      MenuPanel.colors = new int[] { PANEL_FILL, PANEL_BORDER, 0xd4f5c8, PANEL_BORDER };
      // Frame size follows the scale: at scale 2 the spinner is a 32 x 256 strip of eight 32 px
      // frames.
      int s = 16 * Layout.scale;
      ChoicePopup.spinner = new FrameImage(spinnerStrip(s, 8), s, s);
      MenuPanel.sideArrow = new FrameImage(arrowStrip(8 * Layout.scale, 12 * Layout.scale), 8 * Layout.scale, 12 * Layout.scale);
      // The two clouds that drift over the city map (MapScreen clouds), drawn in code like the icons above.
      Nothing.MapScreen.cloudImages[0] = cloud(24 * Layout.scale, 10 * Layout.scale);
      Nothing.MapScreen.cloudImages[1] = cloud(16 * Layout.scale, 7 * Layout.scale);
      // The icons of the slot menus (ScrollMenuScreen buttons draw ScrollMenu.slotIcons frame iconId):
      // loaded nowhere, drawn in code as one tile per icon id.
      Nothing.ScrollMenu.slotIcons = new FrameImage(iconTiles(24 * Layout.scale, 24), 24 * Layout.scale, 24 * Layout.scale);
      // The effect marks beside a player's name in the world (Unit.effectIcon 0..7), drawn in code.
      Nothing.Unit.effectSheet = new FrameImage(spinnerStrip(12 * Layout.scale, 8), 12 * Layout.scale, 12 * Layout.scale);
      // The mark over the head of the selected player in the world (LevelWorld.drawSprites).
      Nothing.CityMapScreen.cityIcon = cloud(10 * Layout.scale, 6 * Layout.scale);
      // The list arrow of the menu panels, from the icon pack.
      ResourceLoader.load(Strings.iconPack);
      MenuPanel.upArrow = FrameImage.loadFromResource("up", 13 * Layout.scale, 11 * Layout.scale);
      ResourceLoader.release();
   }

   /** frames frames of a ring of dots, one lit per frame: the loading icon. */
   private static Image spinnerStrip(int size, int frames) {
      int[] argb = new int[size * size * frames];
      // Ring radius and dot radius: for size 16, r is 5 and dot is 3, so the dots stay inside the
      // frame.
      int r = size / 2 - 3, dot = size / 8 + 1;
      for (int f = 0; f < frames; f++) {
         for (int d = 0; d < 8; d++) {
            // Eight dots 45 degrees apart; frame f lights dot f, so with more than eight frames
            // the later ones light none.
            double a = d * Math.PI / 4;
            int cx = size / 2 + (int) (r * Math.cos(a));
            int cy = size / 2 + (int) (r * Math.sin(a));
            int color = d == f ? 0xffff8000 : 0xff579147;
            for (int y = cy - dot; y <= cy + dot; y++) {
               for (int x = cx - dot; x <= cx + dot; x++) {
                  // Dots near the frame edge are clipped rather than written into the neighbouring
                  // frame.
                  if (x >= 0 && x < size && y >= 0 && y < size
                        && (x - cx) * (x - cx) + (y - cy) * (y - cy) <= dot * dot) {
                     // Frames are stacked vertically: the image is size wide and size * frames
                     // tall.
                     argb[(f * size + y) * size + x] = color;
                  }
               }
            }
         }
      }
      return Image.createRGBImage(argb, size, size * frames, true);
   }

   /** frames square tiles of size px, each a framed panel in a colour of its own. */
   private static Image iconTiles(int size, int frames) {
      int[] argb = new int[size * size * frames];
      for (int f = 0; f < frames; f++) {
         // Each channel steps by its own amount modulo 256: frame 0 gives 0xff508c3c and frame 1
         // gives 0xffb1c1d3.
         int color = 0xff000000 | ((f * 97 + 80) % 256) << 16 | ((f * 53 + 140) % 256) << 8 | ((f * 151 + 60) % 256);
         // The outermost pixel ring stays transparent; the border is the ring just inside it.
         for (int y = 1; y < size - 1; y++) {
            for (int x = 1; x < size - 1; x++) {
               boolean edge = x == 1 || y == 1 || x == size - 2 || y == size - 2;
               argb[(f * size + y) * size + x] = edge ? PANEL_BORDER | 0xff000000 : color;
            }
         }
      }
      return Image.createRGBImage(argb, size, size * frames, true);
   }

   /** A half-transparent white ellipse of w x h. */
   private static Image cloud(int w, int h) {
      int[] argb = new int[w * h];
      for (int y = 0; y < h; y++) {
         for (int x = 0; x < w; x++) {
            // Doubling the offsets keeps the centre ((w - 1) / 2, (h - 1) / 2) in integers.
            int dx = 2 * x - w + 1, dy = 2 * y - h + 1;
            // The ellipse test (dx/w)² + (dy/h)² <= 1 is multiplied through by w²h²; at 48 x 20
            // that is 921600, well inside an int.
            if (dx * dx * h * h + dy * dy * w * w <= w * w * h * h) {
               argb[y * w + x] = 0xb0ffffff;
            }
         }
      }
      return Image.createRGBImage(argb, w, h, true);
   }

   /** Two frames (plain, lit) of a left-pointing arrow; mirrored it points right. */
   private static Image arrowStrip(int w, int h) {
      int[] argb = new int[w * h * 2];
      for (int f = 0; f < 2; f++) {
         for (int y = 0; y < h; y++) {
            // half is the row's distance from the nearer of the top and bottom edges, peaking in
            // the middle rows.
            int half = y < h / 2 ? y : h - 1 - y;
            for (int x = 0; x < w; x++) {
               // A row is filled from its threshold to the right edge. For w 8 and h 12, row 0
               // fills only x 7 and row 5 fills x 1..7, so the tip points left.
               if (x >= w - 1 - half * 2 * w / h) {
                  argb[(f * h + y) * w + x] = f == 0 ? 0xff579147 : 0xffff8000;
               }
            }
         }
      }
      return Image.createRGBImage(argb, w, h * 2, true);
   }

   /** Screen metrics from the canvas size: a UI size level and the scale that goes with it. */
   static void layout(int w, int h) {
      screenWidth = w;
      screenHeight = h;
      centerX = w / 2;
      centerY = h / 2;
      int shortSide = w < h ? w : h;
      // Only the short side counts: 240 x 320 gives level 0, 360 x 640 level 1, 480 x 800 level 2.
      layoutMode = shortSide >= 480 ? 2 : (shortSide >= 320 ? 1 : 0);
      // Only level 2 doubles the scale; levels 0 and 1 both draw at 1.
      int scale = layoutMode == 2 ? 2 : 1;
      largeScreen = h > 300;
      wideLayout = w > h;
      touchMode = canvas.hasPointerEvents();
      hasSpecialSlot = layoutMode != 0;
      titleEnabled = h >= 200;
      // Layout's metrics are set before contentTop below reads Layout.padding.
      Layout.initMetrics(scale, font.getHeight());
      Sprite.scale = scale;
      barHeight = 24 * scale;
      viewHeight = 20 * scale;
      contentHeight = h - barHeight;
      contentTop = font.getHeight() + 2 * Layout.padding;
      footerHeight = 0;
      BaseScreen.bottomMargin = barHeight;
      viewBottom = h;
      // At scale 1 this is -(24 + 30) = -54.
      rowOffset = -(barHeight + 30 * scale);
      rowY = h / 2;
      dropY = (h - barHeight) / 2;
      screenOffset = 0;
      margin = w / 2;
      versionPos.x = w - 2;
      versionPos.y = 2;
      versionPos.anchor = 1;
      // The boxes depend on barHeight and contentTop, so they are sized last.
      sizeBoxes();
   }

   private static void sizeBoxes() {
      // Null until init() has created the boxes.
      if (softKeys == null) {
         return;
      }
      for (int i = 0; i < softKeys.length; i++) {
         // The bar is split in thirds by integer division: width 240 gives plates at 0, 80 and
         // 160, each 80 wide.
         softKeys[i].x = i * screenWidth / 3;
         softKeys[i].y = screenHeight - barHeight;
         softKeys[i].width = screenWidth / 3;
         softKeys[i].height = barHeight;
      }
      headerButtons[0].x = 0;
      headerButtons[0].y = contentTop;
      headerButtons[0].width = screenWidth;
      headerButtons[0].height = 30 * Layout.scale;
      frames[0].x = 0;
      frames[0].y = 0;
      frames[0].width = screenWidth;
      frames[0].height = screenHeight - barHeight;
   }

   public void sizeChanged(int w, int h) {
      // A null font means init() has not run yet, and layout() would read it. The canvas's own
      // size is used, and the cached background is dropped so it is rebuilt at the new size.
      if (font != null) {
         layout(getWidth(), getHeight());
         BaseScreen.backgroundBuffer = null;
      }
   }

   protected void showNotify() {
      // Full screen is asserted again each time the canvas is shown, and keys held while it was
      // hidden are forgotten.
      setFullScreenMode(true);
      flushInput();
   }

   /** Starts the game loop on its own thread. */
   public static void start() {
      // The guard keeps a second call from starting a second loop thread.
      if (!running) {
         running = true;
         new Thread(canvas).start();
      }
   }

   public static void stop() {
      // The loop ends after the frame in progress.
      running = false;
   }

   // =====================================================================================
   // The loop
   // =====================================================================================

   public void run() {
      while (running) {
         long begin = System.currentTimeMillis();
         // Any throwable from a frame is printed and the loop goes on; the frame is still painted.
         try {
            tick();
         } catch (Throwable t) {
            t.printStackTrace();
         }
         repaint();
         // serviceRepaints() waits for the paint, so each frame is painted before the next tick
         // starts.
         serviceRepaints();
         // Frames are paced to 50 ms. A frame that took 30 ms sleeps 20; one over 50 ms does not
         // sleep, and the game runs slower.
         long spent = System.currentTimeMillis() - begin;
         if (spent < FRAME_TIME) {
            try {
               Thread.sleep(FRAME_TIME - spent);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   /** The topmost layer: it alone receives input. */
   private static Layout topLayer() {
      // The order is the reverse of paintFrame's: the layer painted last is the one that takes
      // input.
      if (MessageInput.open && MessageInput.instance != null) {
         return MessageInput.instance;
      }
      // A popup (a message, question or loading) is over a dialog: a form's refusal shows over the form.
      if (popup != null) {
         return popup;
      }
      if (activeDialog != null) {
         return activeDialog;
      }
      if (scrollMenu != null && scrollMenu.active) {
         return scrollMenu;
      }
      if (overlay != null && overlay.visible) {
         return overlay;
      }
      return currentScreen;
   }

   /** One frame of logic. */
   static synchronized void tick() {
      // The lock set by prepareScreenChange lasts only until the next frame starts.
      inputState.locked = false;
      latchInput();
      if (scrollState != null) {
         scrollState.update();
      }
      Layout top = topLayer();
      if (top != null) {
         activeMenu = top;
         top.handleInput();
         // The current screen is updated below in any case, so it is not updated twice when it is
         // also the top layer.
         if (top != currentScreen) {
            top.update();
         }
      }
      if (currentScreen != null) {
         currentScreen.update();
      }
      // Walked backwards with a bounds check, because an update may remove itself or other
      // entries; indices past a shrunk list are skipped.
      for (int i = entities.size() - 1; i >= 0; i--) {
         if (i < entities.size()) {
            ((ScreenEntity) entities.elementAt(i)).update();
         }
      }
      for (int i = floatingTexts.size() - 1; i >= 0; i--) {
         if (i < floatingTexts.size()) {
            ((FloatingText) floatingTexts.elementAt(i)).update();
         }
      }
      background.update();
      regionTitle.update();
      roomBanner.update();
      // the wardrobe's frame (hud) is run by the wardrobe itself, with the world behind it
      screenEffect.update();
      // Edges are cleared last, so every update of this frame sees the input latched at its start.
      endFrame();
   }

   /** Moves the queued events onto the static input fields and passes key codes to the top layer. */
   private static void latchInput() {
      fireTapped = false;
      // The unlocked size check only decides whether to look; the element is taken under the lock,
      // after a second check.
      while (eventQueue.size() > 0) {
         int[] ev;
         synchronized (eventQueue) {
            if (eventQueue.size() == 0) {
               break;
            }
            ev = (int[]) eventQueue.elementAt(0);
            eventQueue.removeElementAt(0);
         }
         // Events are handled outside the lock, so the event thread never waits on a handler.
         // Several events may land in one frame: a press and release together leave both edges set
         // and the key not held.
         switch (ev[0]) {
            case EV_KEY_DOWN: {
               int k = keyIndex(ev[1]);
               if (k >= 0) {
                  keyPressed[k] = true;
                  keysHeld[k] = true;
                  keys[k] = true;
               }
               // The raw key code reaches the top layer even when keyIndex maps it to -1.
               Layout top = topLayer();
               if (top != null) {
                  activeMenu = top;
                  top.onKey(ev[1]);
               }
               break;
            }
            case EV_KEY_REPEAT: {
               int k = keyIndex(ev[1]);
               // A repeat that arrives after the key's release is ignored.
               if (k >= 0 && keysHeld[k]) {
                  keys[k] = true;
               }
               break;
            }
            case EV_KEY_UP: {
               int k = keyIndex(ev[1]);
               if (k >= 0) {
                  keysHeld[k] = false;
                  keysLast[k] = true;
               }
               break;
            }
            case EV_POINTER_DOWN:
               // The last position is reset to the press point, so the first drag measures from
               // there.
               lastPointerX = pointerX = pressX = ev[1];
               lastPointerY = pointerY = pressY = ev[2];
               pointerPressed = true;
               pointerDown = true;
               pointerDragged = false;
               fireTapped = touchInput.getState() == 1;
               break;
            case EV_POINTER_DRAG:
               lastPointerX = pointerX;
               lastPointerY = pointerY;
               pointerX = ev[1];
               pointerY = ev[2];
               pointerDragged = true;
               break;
            case EV_POINTER_UP:
               lastPointerX = pointerX;
               lastPointerY = pointerY;
               pointerX = ev[1];
               pointerY = ev[2];
               pointerReleased = true;
               pointerDown = false;
               break;
         }
      }
      // fireHeld is recomputed every frame from the pointer state, not latched.
      fireHeld = pointerDown && touchInput.getState() == 1;
   }

   /** End of frame: count it, and drop the edges nobody took. */
   private static void endFrame() {
      frameCount++;
      clearEdges();
      // pointerDragged survives into the frame of the release and is cleared at its end.
      if (!pointerDown) {
         pointerDragged = false;
      }
   }

   private static void clearEdges() {
      for (int i = 0; i < keyPressed.length; i++) {
         keyPressed[i] = false;
         keysLast[i] = false;
         keys[i] = false;
      }
      pointerPressed = false;
      pointerReleased = false;
   }

   /** Key index: digits 0..9, directions 2/4/6/8, fire 5, left soft key 10, right soft key 11. */
   private static int keyIndex(int code) {
      // Digits are matched before game actions, so digit 2 and UP both land in index 2 (likewise
      // 4, 6 and 8).
      if (code >= KEY_NUM0 && code <= KEY_NUM9) {
         return code - KEY_NUM0;
      }
      // Soft keys have no standard code; these two pairs are the codes mapped.
      if (code == -6 || code == -21) {
         return Layout.KEY_SOFT_LEFT;
      }
      if (code == -7 || code == -22) {
         return Layout.KEY_SOFT_RIGHT;
      }
      if (code == KEY_STAR) {
         return 12;
      }
      if (code == KEY_POUND) {
         return 13;
      }
      int action = 0;
      try {
         // getGameAction throws for a code it does not know; that case is treated as no action.
         action = canvas.getGameAction(code);
      } catch (Exception e) {
      }
      switch (action) {
         case UP:
            return 2;
         case LEFT:
            return 4;
         case RIGHT:
            return 6;
         case DOWN:
            return 8;
         case FIRE:
            return Layout.KEY_FIRE;
      }
      // Unmapped codes give -1 and set no flag; the arrays have 16 slots.
      return -1;
   }

   protected void keyPressed(int code) {
      queue(EV_KEY_DOWN, code, 0);
   }

   /** A key held down: the device repeats it (a step of isKeyDown, not a new press). */
   protected void keyRepeated(int code) {
      queue(EV_KEY_REPEAT, code, 0);
   }

   protected void keyReleased(int code) {
      queue(EV_KEY_UP, code, 0);
   }

   protected void pointerPressed(int x, int y) {
      queue(EV_POINTER_DOWN, x, y);
   }

   protected void pointerDragged(int x, int y) {
      queue(EV_POINTER_DRAG, x, y);
   }

   protected void pointerReleased(int x, int y) {
      queue(EV_POINTER_UP, x, y);
   }

   private static void queue(int type, int a, int b) {
      // Called on the event thread; the game thread takes these under the same lock.
      synchronized (eventQueue) {
         eventQueue.addElement(new int[] { type, a, b });
      }
   }

   // =====================================================================================
   // Painting
   // =====================================================================================

   protected void paint(Graphics g) {
      // The same lock as the static synchronized tick(), so a frame is never painted halfway
      // through its update.
      synchronized (Game.class) {
         paintFrame(g);
      }
   }

   /** The screen, the entity layer, then the layers over it, then the fade. */
   private static void paintFrame(Graphics g) {
      // A screen that calls drawOverlay itself during its paint sets the flag, and the entity
      // layer is then not drawn a second time here.
      entitiesPainted = false;
      resetGraphics(g);
      if (currentScreen == null) {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         return;
      }
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      currentScreen.paint(g);
      resetGraphics(g);
      if (!entitiesPainted) {
         // Entities and floating texts are placed in world coordinates.
         g.translate(-Camera.getInstance().x, -Camera.getInstance().y);
         drawOverlay(g);
         resetGraphics(g);
      }
      // The layers are painted in the reverse of topLayer's order, so the one on top is drawn
      // last.
      regionTitle.paint(g);
      roomBanner.paint(g);
      if (overlay != null && overlay.visible) {
         overlay.paint(g);
         resetGraphics(g);
      }
      if (scrollMenu != null && scrollMenu.active) {
         scrollMenu.paint(g);
         resetGraphics(g);
      }
      if (activeDialog != null) {
         activeDialog.paint(g);
         resetGraphics(g);
      }
      if (popup != null) {
         popup.paint(g);
         resetGraphics(g);
      }
      if (MessageInput.open && MessageInput.instance != null) {
         MessageInput.instance.paint(g);
         resetGraphics(g);
      }
      screenEffect.paint(g);
   }

   /** Back to screen coordinates with the whole screen as clip. */
   public static void resetGraphics(Graphics g) {
      // Translating by minus the current offset returns to the origin whatever translation was
      // left.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      // footerHeight is 0 after layout(), so the clip is the whole screen.
      g.setClip(0, 0, screenWidth, screenHeight + footerHeight);
   }

   /** Paints the entity list and the floating texts, in world coordinates where they need it. */
   public static void drawOverlay(Graphics g) {
      entitiesPainted = true;
      // The offset at entry (the camera) is kept and restored after each entity, so one entity's
      // translation does not shift the next.
      int tx = g.getTranslateX(), ty = g.getTranslateY();
      for (int i = 0; i < entities.size(); i++) {
         ((ScreenEntity) entities.elementAt(i)).paint(g);
         g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
      }
      for (int i = 0; i < floatingTexts.size(); i++) {
         ((FloatingText) floatingTexts.elementAt(i)).draw(g);
      }
   }

   private static Image shade;

   /** Dims whatever is behind a dialog; what is drawn after it is in screen coordinates (a world's camera is undone). */
   public static void drawBackdrop(Graphics g) {
      // The shade is cached and rebuilt only when the screen size changes; 0x80 is about half
      // opacity.
      if (shade == null || shade.getWidth() != screenWidth || shade.getHeight() != screenHeight) {
         shade = cover(0x000000, 0x80);
      }
      // Only the translation is undone; the clip is left as it was.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.drawImage(shade, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   /** A screen-sized image of one colour at the given opacity (0..255). */
   static Image cover(int color, int alpha) {
      int[] argb = new int[screenWidth * screenHeight];
      // Alpha goes into the top byte, so it must be 0..255: black at 0x80 gives 0x80000000.
      int c = (alpha << 24) | (color & 0xffffff);
      for (int i = 0; i < argb.length; i++) {
         argb[i] = c;
      }
      return Image.createRGBImage(argb, screenWidth, screenHeight, true);
   }

   private static int tickerX = -1;

   /**
    * The top status line: the player's name, money and bars, or while messages are queued the
    * first one scrolling across; it is dropped once it has scrolled out.
    */
   public static void drawStatusBar(Graphics g) {
      StatusBar.getInstance().paint(g);
      if (messages.isEmpty()) {
         tickerX = -1;
         return;
      }
      String text = (String) messages.elementAt(0);
      // -1 means no message is scrolling; a new one starts at the right edge.
      if (tickerX == -1) {
         tickerX = screenWidth;
      }
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, font.getHeight() + 2);
      subFont.drawString(g, text, tickerX, 1, 0);
      // At scale 1 the text moves 3 px per frame. A 120 px message on a 240 px screen takes (240 +
      // 120) / 3 = 120 frames, 6 seconds.
      tickerX -= 3 * Layout.scale;
      // The message is dropped only when its last pixel has left the left edge.
      if (tickerX + subFont.stringWidth(text) < 0) {
         messages.removeElementAt(0);
         tickerX = -1;
      }
   }

   /** The cached background of the last screen, for screens drawn over the game. */
   public static void drawGame(Graphics g) {
      BaseScreen.drawBackground(g);
   }

   /** The soft-key bar of the current screen. */
   public static void paintSoftKeys(Graphics g) {
      paintBase(g);
      if (currentScreen == null) {
         return;
      }
      // Centres the label's line vertically in the bar.
      int y = screenHeight - barHeight / 2 - font.getHeight() / 2;
      // Anchors 0, 2 and 1 put the labels left, centred and right, each 3 px (scaled) in from its
      // edge.
      if (currentScreen.leftCommand != null && currentScreen.leftCommand.label != null) {
         font.drawString(g, currentScreen.leftCommand.label, 3 * Layout.scale, y, 0);
      }
      if (currentScreen.centerCommand != null && currentScreen.centerCommand.label != null) {
         font.drawString(g, currentScreen.centerCommand.label, centerX, y, 2);
      }
      if (currentScreen.rightCommand != null && currentScreen.rightCommand.label != null) {
         font.drawString(g, currentScreen.rightCommand.label, screenWidth - 3 * Layout.scale, y, 1);
      }
   }

   /** The soft-key bar under a menu screen: a light strip the soft-key labels are drawn on. */
   public static void paintBase(Graphics g) {
      g.setColor(PANEL_FILL);
      g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
      g.setColor(PANEL_BORDER);
      g.drawLine(0, screenHeight - barHeight, screenWidth, screenHeight - barHeight);
   }

   /** True when the corner icons may be drawn: only while no layer covers the screen. */
   public static boolean hasOverlayIcons() {
      return activeDialog == null && popup == null && !(scrollMenu != null && scrollMenu.active);
   }

   // =====================================================================================
   // Input queries
   // =====================================================================================

   /** True once per press of key k: the edge is consumed. */
   public static boolean isKeyPressed(int k) {
      // Reading consumes the edge: a second reader in the same frame sees false. k must be 0..15.
      boolean pressed = keyPressed[k];
      keyPressed[k] = false;
      return pressed;
   }

   /** True in the frame a key went down or was repeated (not consumed; see keys). */
   public static boolean isKeyDown(int k) {
      // Not consumed: every reader in the frame sees the same value.
      return keys[k];
   }

   /**
    * Consumes this frame's key presses only: keys still held keep acting (the player's walk goes
    * on while its key is held after the fresh press that Unit.handleInput consumes).
    */
   public static void resetInput() {
      for (int i = 0; i < keyPressed.length; i++) {
         keyPressed[i] = false;
      }
   }

   public static void flushInput() {
      // Held keys are cleared too, so device repeats of a key still down are ignored until it is
      // pressed again. The pointer position and pointerDown are kept.
      for (int i = 0; i < keyPressed.length; i++) {
         keyPressed[i] = false;
         keysHeld[i] = false;
         keysLast[i] = false;
         keys[i] = false;
      }
      pointerPressed = false;
      pointerReleased = false;
      pointerDragged = false;
      fireHeld = false;
      fireTapped = false;
   }

   /** True when the pointer is inside the rectangle. */
   public static boolean hitTest(int x, int y, int w, int h) {
      // Half-open: the right and bottom edges are outside.
      return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
   }

   public static int dragDeltaX() {
      return pointerX - pressX;
   }

   public static int dragDeltaY() {
      return pointerY - pressY;
   }

   /** Time in tenths of a second. */
   public static long getTicks() {
      // For example, 12345 ms gives 123 ticks, and 12 from currentTime().
      return System.currentTimeMillis() / 100;
   }

   /** Time in seconds: the Phỏm table counts its turn (phase, from the deal) in seconds with it. */
   public static long currentTime() {
      return System.currentTimeMillis() / 1000;
   }

   /** Click feedback of a touched button. */
   public static void onButtonPress() {
      // Fire is no longer held, so its repeats stop acting, and this frame's tap edges are taken,
      // so no layer handles the same tap again.
      keysHeld[Layout.KEY_FIRE] = false;
      flushEdgesOfPointer();
   }

   private static void flushEdgesOfPointer() {
      pointerPressed = false;
      pointerReleased = false;
   }

   // =====================================================================================
   // Screens and layers
   // =====================================================================================

   /**
    * Runs before currentScreen is replaced: remembers the outgoing screen, closes the menus and
    * popups over it and drops pending input.
    */
   public static void prepareScreenChange() {
      // The outgoing screen is remembered only when there is one; before the first screen the old
      // value stays.
      if (currentScreen != null) {
         previousScreen = currentScreen;
      }
      closeMenus();
      flushInput();
      // Input stays locked until the next frame starts (see tick).
      inputState.locked = true;
      touchInput.enabled = touchMode;
   }

   /** Brings back the screen behind a closed box: input flushed, the screen repainted in full. */
   public static void restorePreviousScreen() {
      flushInput();
      refresh();
   }

   private static void showPreviousScreen() {
      // Does nothing when there is no previous screen or it is the one showing.
      if (previousScreen != null && previousScreen != currentScreen) {
         previousScreen.show();
      }
   }

   /** Leaves the current screen for the one before it. */
   public static void closeScreen() {
      activeDialog = null;
      showPreviousScreen();
   }

   /** Closes a dialog if one is up, otherwise goes back to the screen before. */
   public static void closeDialogOrGoBack() {
      if (activeDialog != null) {
         // A dialog is closed first; only with no dialog up does Back leave the screen.
         activeDialog = null;
         flushInput();
      } else {
         showPreviousScreen();
      }
   }

   /** Closes every layer over the screen: dialog, popup, menus and the message input. */
   public static void clearScreen() {
      activeDialog = null;
      closeMenus();
      MessageInput.open = false;
      loadingShown = false;
      inputState.busy = false;
      flushInput();
   }

   public static void closeDialog() {
      activeDialog = null;
      flushInput();
   }

   public static void closeMenus() {
      closeMenu();
      closePopup();
   }

   public static void closeMenu() {
      if (scrollMenu != null) {
         scrollMenu.active = false;
         scrollMenu.visible = false;
      }
   }

   public static void closePopup() {
      popup = null;
      // Closing any popup also drops the loading and busy flags, so a closed loading popup never
      // leaves input busy.
      loadingShown = false;
      inputState.busy = false;
   }

   /** Closes the text input dialog. */
   public static void closeInput() {
      // Only the text input dialog is closed; any other dialog in the slot stays.
      if (activeDialog == inputDialog) {
         activeDialog = null;
      }
   }

   /** Input comes back after a request: the dialog is closed and input is taken again. */
   public static void restoreInput() {
      closeInput();
      touchInput.enabled = touchMode;
      flushInput();
   }

   /** Repaints the current screen from fresh data: rebuilds the cached background. */
   public static void refresh() {
      // The background is rebuilt only when one is cached; otherwise the next screen builds its
      // own.
      if (BaseScreen.backgroundBuffer != null) {
         BaseScreen.createBackground();
      }
      if (canvas != null) {
         canvas.repaint();
      }
   }

   /** Marks the layout dirty; it is rebuilt before the next menu layout. */
   public static void invalidate() {
      dirty = true;
   }

   /** Lays the screen out again from its size (after settings or a layout change). */
   public static void rebuildLayout() {
      dirty = false;
      // The stored size is used, not a fresh canvas size.
      layout(screenWidth, screenHeight);
   }

   public static void redraw() {
      if (canvas != null) {
         canvas.repaint();
      }
   }

   /** Drops the cached background so the next screen builds its own. */
   public static void refreshScreen() {
      BaseScreen.backgroundBuffer = null;
      flushInput();
   }

   /** Redraws the edited view: drops the cached background and repaints. */
   public static void refreshView() {
      BaseScreen.backgroundBuffer = null;
      redraw();
   }

   /** Asks for a layout pass on the next frame. */
   public static void requestRefresh() {
      dirty = true;
      redraw();
   }


   /** Back to the default view of the map: camera state and the entity list are reset. */
   public static void resetView() {
      entities.removeAllElements();
      floatingTexts.removeAllElements();
      viewMode = 0;
   }

   /** Clears the world's effects before a level loads. */
   public static void resetScene() {
      entities.removeAllElements();
      floatingTexts.removeAllElements();
   }

   /** Starts the session over: every layer closed, then the session state dropped. */
   public static void restart() {
      clearScreen();
      reset();
   }

   /**
    * Drops the state of the last session (the world's effects, queued messages, the counters and
    * the screen history); the layers that are up stay, so a message shown just before remains.
    */
   public static void reset() {
      resetScene();
      messages.removeAllElements();
      frameCount = 0;
      // The counters all go back to 0; previousScreen is dropped below, so Back has nowhere to go.
      state = menuState = loadState = readyState = returnMode = viewMode = syncState = 0;
      previousScreen = null;
      flushInput();
   }

   /** Shows the main screen and drops the ones before it. */
   public static void showMain() {
      clearScreen();
      previousScreen = null;
      Nothing.MainMenuScreen.getInstance().show();
   }

   /** One step of the world's timers (used while the screen is frozen). */
   public static void advance() {
      frameCount++;
   }

   // =====================================================================================
   // Messages and dialogs (the popup slot)
   // =====================================================================================

   private static ChoicePopup openPopup(String text, MenuEntry button, Vector choices) {
      ChoicePopup p = new ChoicePopup();
      // There is one popup slot: a new popup replaces whatever popup was up.
      p.open(text, button, choices);
      // The waiting or message box that answers an input replaces it (the table's bet and
      // password, a board's password): the input dialog would otherwise keep the keys.
      closeInput();
      popup = p;
      // Cleared here; showLoading sets them again after opening its own popup.
      loadingShown = false;
      inputState.busy = false;
      return p;
   }

   public static void showMessage(String text) {
      showMessage(text, -1);
   }

   /** A message whose button closes it and sends command to the screen (-1 only closes, -2 asks to exit). */
   public static void showMessage(String text, int command) {
      openPopup(text, button(Strings.ok, command), null);
   }

   /** An entry that closes the popup and sends index to the screen; -1 and -2 the popup runs itself. */
   private static MenuEntry button(String label, int index) {
      // -1 and -2 stay plain indices for the popup to handle. Any other index is wrapped so the
      // popup closes before the screen gets the command.
      if (index == -1 || index == -2) {
         return new MenuEntry(label, index);
      }
      return new MenuEntry(label, new Close(new Command(index)));
   }

   public static void showMessage(String text, Action action) {
      openPopup(text, new MenuEntry(Strings.ok, new Close(action)), null);
   }

   /** A message whose button runs action after closing the popup. */
   public static void showDialog(String text, Action action) {
      openPopup(text, new MenuEntry(Strings.ok, new Close(action)), null);
   }

   /** A message with a choice of entries (MenuEntry); the chosen one runs after the popup closes. */
   public static void showMenu(String text, Vector entries) {
      Vector choices = new Vector();
      for (int i = 0; i < entries.size(); i++) {
         MenuEntry e = (MenuEntry) entries.elementAt(i);
         // New entries are built so each choice closes the popup before it runs; the given entries
         // are not changed.
         choices.addElement(e.action != null ? new MenuEntry(e.label, new Close(e.action)) : button(e.label, e.index));
      }
      // With no entries the popup falls back to a plain message with OK.
      if (choices.size() == 0) {
         showMessage(text);
         return;
      }
      openPopup(text, new MenuEntry("", -1), choices);
   }

   public static void showDialog(String text, Vector entries) {
      showMenu(text, entries);
   }

   /** Yes runs action, No closes. */
   public static void showConfirm(String text, Action action) {
      Vector choices = new Vector();
      choices.addElement(new MenuEntry(Strings.yes, new Close(action)));
      choices.addElement(new MenuEntry(Strings.no, -1));
      openPopup(text, new MenuEntry("", -1), choices);
   }

   /** Yes sends command to the current screen, No closes. */
   public static void showConfirm(String text, int command) {
      Vector choices = new Vector();
      choices.addElement(button(Strings.yes, command));
      choices.addElement(new MenuEntry(Strings.no, -1));
      openPopup(text, new MenuEntry("", -1), choices);
   }

   /** A question answered with Yes (runs action) or No; No also closes. */
   public static void showQuestion(String text, Action action) {
      showConfirm(text, action);
   }

   /** A price choice: pay in coins (first action), in gold (second), or cancel (third or close). */
   public static void showDialog(int coins, int gold, Action payCoins, Action payGold, Action cancel) {
      Vector choices = new Vector();
      // A price of zero or less, or a missing action, leaves that way to pay out; a cancel entry
      // is always added, so there is at least one choice.
      if (coins > 0 && payCoins != null) {
         choices.addElement(new MenuEntry(formatNumber(coins) + " " + Strings.coin, new Close(payCoins)));
      }
      if (gold > 0 && payGold != null) {
         choices.addElement(new MenuEntry(formatNumber(gold) + " " + Strings.gold, new Close(payGold)));
      }
      if (cancel != null) {
         choices.addElement(new MenuEntry(Strings.cancelLabel, new Close(cancel)));
      } else {
         choices.addElement(new MenuEntry(Strings.cancelLabel, -1));
      }
      openPopup(formatPrice(coins, gold, true), new MenuEntry("", -1), choices);
   }

   /** An alert: a message that also stops any loading indicator. */
   public static void showAlert(String text) {
      showAlert(text, -1);
   }

   public static void showAlert(String text, int command) {
      hideLoading();
      showMessage(text, command);
   }

   /** A short notice in the status line, or a popup when the status line is not shown. */
   public static void showNotice(String text) {
      messages.addElement(text);
      // At most five notices are kept; a sixth drops the oldest. The ticker position is kept, so
      // the next message goes on from where the dropped one was.
      if (messages.size() > 5) {
         messages.removeElementAt(0);
      }
   }

   public static void showNotice(String text, int command) {
      showMessage(text, command);
   }

   /** A notice the player can accept: action runs on OK; kind 1 also offers Cancel. */
   public static void showNotice(String text, Action action, byte kind) {
      if (kind == 1) {
         showConfirm(text, action);
      } else {
         showMessage(text, action);
      }
   }

   public static void showError(String text) {
      showAlert(text);
   }

   /** The loading indicator: the popup with its animated icon and no button. */
   public static void showLoading() {
      showLoading(Strings.waitMessage);
   }

   public static void showLoading(String text) {
      // No button: the loading popup is closed only by hideLoading, closePopup or another popup.
      ChoicePopup p = openPopup(text == null ? "" : text, null, null);
      p.setExpanded(true);
      loadingShown = true;
      inputState.busy = true;
   }

   public static void hideLoading() {
      // Only a loading popup is closed; a message popup that replaced it stays.
      if (loadingShown) {
         closePopup();
      }
   }

   // =====================================================================================
   // Floating texts
   // =====================================================================================

   public static void showFloatingText(String text, int x, int y, int dir, int size, int delay) {
      floatingTexts.addElement(new FloatingText(x, y, text, dir, size, delay));
   }

   public static void showFloatingAmount(int value, int x, int y, int dir, Image icon, int delay) {
      floatingTexts.addElement(new FloatingText(x, y, value, dir, icon, delay));
   }

   public static void showNumber(int value, int x, int y, int dir, int delay) {
      floatingTexts.addElement(new FloatingText(x, y, value, dir, null, delay));
   }

   // =====================================================================================
   // Text helpers
   // =====================================================================================

   /** 1234567 -> "1.234.567". */
   public static String formatNumber(int n) {
      // The sign is put back at the end: -1500 gives "-1.500".
      String digits = String.valueOf(n < 0 ? -n : n);
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < digits.length(); i++) {
         // A dot goes before every group of three counted from the right: 999 stays "999", 1000
         // gives "1.000".
         if (i > 0 && (digits.length() - i) % 3 == 0) {
            sb.append('.');
         }
         sb.append(digits.charAt(i));
      }
      return (n < 0 ? "-" : "") + sb.toString();
   }

   /** A price in coins and gold; zero parts are left out unless both are zero and always is set. */
   public static String formatPrice(int coins, int gold, boolean always) {
      StringBuffer sb = new StringBuffer();
      // Coins 1500 and gold 20 give the coin part, " / ", then the gold part; 0 and 0 give "0"
      // only when always is set, else "".
      if (coins != 0) {
         sb.append(formatNumber(coins)).append(' ').append(Strings.coin);
      }
      if (gold != 0) {
         if (sb.length() > 0) {
            sb.append(" / ");
         }
         sb.append(formatNumber(gold)).append(' ').append(Strings.gold);
      }
      if (sb.length() == 0 && always) {
         sb.append('0');
      }
      return sb.toString();
   }

   public static String getLevelName(int level) {
      return Strings.levelLabel + level;
   }

   // =====================================================================================
   // Small helpers and widgets
   // =====================================================================================

   /** Closes the popup, then runs the action. */
   private static final class Close implements Action {
      private final Action action;

      Close(Action action) {
         this.action = action;
      }

      public void run() {
         // The popup is closed first, so an action that opens a new popup keeps it.
         closePopup();
         if (action != null) {
            action.run();
         }
      }
   }

   /** Sends a command id to the current screen. */
   private static final class Command implements Action {
      private final int id;

      Command(int id) {
         this.id = id;
      }

      public void run() {
         // With no current screen the command is dropped.
         if (currentScreen != null) {
            currentScreen.onCommand(id);
         }
      }
   }

   /** A rectangle: soft-key buttons, header buttons, dialog frames. */
   public static final class Box {
      public int x, y, width, height;
   }

   /** Where the corner text (version or server status) is drawn. */
   public static final class TextPos {
      public int x, y, anchor;
   }

   /** Input locks: busy while loading, locked during a screen change. */
   public static final class InputState {
      public boolean busy, locked;
   }

   /** The on-screen touch pad (fire button) of touch phones. */
   public static final class TouchPad {
      public boolean enabled;

      public void disable() {
         enabled = false;
      }

      /** 1 while the pad takes touches, 0 otherwise. */
      public int getState() {
         // The pad answers only when it is enabled and the device has a pointer.
         return enabled && touchMode ? 1 : 0;
      }
   }

   /** Tracks a touch gesture; reset forgets the one in progress. */
   public static final class TouchTracker {
      public void reset() {
         // The press point moves to the pointer, so the drag deltas start again from 0.
         pressX = pointerX;
         pressY = pointerY;
         pointerPressed = false;
         pointerReleased = false;
         pointerDragged = false;
      }
   }

   /** The fade over the whole screen. */
   public static final class ScreenEffect {
      private int alpha;
      private int color;
      private int step;

      public void reset() {
         alpha = 0;
         step = 0;
      }

      /** Fades in from color: the cover starts opaque and clears over 16 frames. */
      public void fadeIn(int color) {
         this.color = color & 0xffffff;
         // From 255 by 16 per frame, alpha reaches 15 after 15 frames and is clamped to 0 on the
         // 16th, 0.8 s at 50 ms a frame.
         alpha = 255;
         step = 16;
      }

      public boolean isRunning() {
         return alpha > 0;
      }

      void update() {
         if (alpha > 0) {
            alpha -= step;
            if (alpha < 0) {
               alpha = 0;
            }
         }
      }

      void paint(Graphics g) {
         if (alpha > 0) {
            g.drawImage(cover(color, alpha), 0, 0, Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /** A banner across the top of the screen for a while: the region entered, the room joined. */
   public static final class Banner {
      private String text;
      private int timer;

      /** Shows the name of region type. */
      public void setRegion(byte type) {
         // Type 0 is shown as 1.
         text = Strings.areaPrefix + (type + 1);
         // 40 frames at 50 ms, about 2 seconds.
         timer = 40;
      }

      /** Shows the room and board of the table just started. */
      public void start() {
         text = Strings.roomPrefix + BattleScreen.roomNumber + " - " + BattleScreen.boardNumber;
         timer = 40;
      }

      void update() {
         if (timer > 0) {
            timer--;
         }
      }

      void paint(Graphics g) {
         if (timer <= 0 || text == null) {
            return;
         }
         int h = labelFont.getHeight() + 6;
         int y = screenHeight / 4;
         g.setColor(0x000000);
         g.fillRect(0, y, screenWidth, h);
         labelFont.drawString(g, text, centerX, y + 3, 2);
      }
   }

   /** The panel painter: frames, highlights, arrows and the windows of menus and dialogs. */
   public static final class Skin {
      public void drawPanel(Graphics g, int x, int y, int w, int h) {
         drawPanel(g, x, y, w, h, PANEL_FILL, PANEL_BORDER, 0);
      }

      public void drawPanel(Graphics g, int x, int y, int w, int h, int style) {
         // Style 0 is a dark panel with a light border; any other style is light with the dark
         // border.
         drawPanel(g, x, y, w, h, style == 0 ? 0x1e3a1a : PANEL_FILL, style == 0 ? HIGHLIGHT : PANEL_BORDER, style);
      }

      /** A filled rounded panel with a border; style 1 adds an inner line. */
      public void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int border, int style) {
         g.setColor(fill);
         g.fillRoundRect(x, y, w, h, 8, 8);
         g.setColor(border);
         // The outline covers one pixel more than its size, so w - 1 and h - 1 keep it inside w x
         // h.
         g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
         if (style == 1) {
            g.drawRoundRect(x + 2, y + 2, w - 5, h - 5, 6, 6);
         }
      }

      public void drawBox(Graphics g, int x, int y, int w, int h, int style) {
         drawPanel(g, x, y, w, h, PANEL_FILL, PANEL_BORDER, style);
      }

      /** The selection bar of a list row. */
      public void drawHighlight(Graphics g, int x, int y, int w, int h) {
         g.setColor(HIGHLIGHT);
         g.fillRoundRect(x, y, w, h, 6, 6);
         g.setColor(PANEL_BORDER);
         g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
      }

      /** The header box of an account screen: a title and two lines of figures. */
      public void drawInfo(Graphics g, String title, String line1, String line2) {
         int lh = font.getHeight();
         // Three text lines and four paddings: above, between and below them.
         int h = 3 * lh + 4 * Layout.padding;
         drawPanel(g, 4, 4, screenWidth - 8, h, PANEL_FILL, PANEL_BORDER, 1);
         boldFont.drawString(g, title, centerX, 4 + Layout.padding, 2);
         font.drawString(g, line1, centerX, 4 + 2 * Layout.padding + lh, 2);
         font.drawString(g, line2, centerX, 4 + 3 * Layout.padding + 2 * lh, 2);
      }

      public void drawText(Graphics g, String text, int x, int y, int anchor) {
         font.drawString(g, text, x, y, anchor);
      }

      /** Left and right arrows around a label of width w; lit while the hold counts are up. */
      public void drawArrows(Graphics g, int x, int y, int w, int leftHold, int rightHold) {
         int s = 4 * Layout.scale;
         g.setColor(leftHold > 0 ? 0xff0000 : PANEL_BORDER);
         // Each arrow is s wide and 2s tall; the left one points left at x, the right one points
         // right at x + w + s.
         g.fillTriangle(x, y + s, x + s, y, x + s, y + 2 * s);
         g.setColor(rightHold > 0 ? 0xff0000 : PANEL_BORDER);
         g.fillTriangle(x + w + s, y + s, x + w, y, x + w, y + 2 * s);
      }

      /**
       * A window with a header strip of headerHeight holding the label (labelWidth wide), and a
       * row of visibleRows tabs of rowHeight from scrollTop, the selected one lit; values are the
       * tab counters and times their blink timers. Menus, message boxes and settings use it.
       */
      public void drawPanelFull(Graphics g, int x, int y, int h, int w, int selected, int scrollTop, int rowHeight,
            int labelWidth, int headerHeight, int capacity, int visibleRows, int[] times, int[] values, String label) {
         drawPanel(g, x, y, w, h, PANEL_FILL, PANEL_BORDER, 1);
         g.setColor(PANEL_BORDER);
         g.fillRect(x + 2, y + 2, w - 4, headerHeight - 2);
         if (label != null) {
            titleFont.drawString(g, label, x + 3 * Layout.padding, y + (headerHeight - titleFont.getHeight()) / 2, 0);
         }
         // Fewer than two tabs, or a zero row height, draws the header only.
         if (rowHeight <= 0 || capacity < 2) {
            return;
         }
         for (int i = 0; i < visibleRows && scrollTop + i < capacity; i++) {
            int tab = scrollTop + i;
            int tx = x + labelWidth + 3 + i * rowHeight;
            // A tab with a running timer blinks: 3 frames lit, 3 plain.
            boolean lit = tab == selected || (times != null && tab < times.length && times[tab] > 0 && frameCount % 6 < 3);
            g.setColor(lit ? HIGHLIGHT : 0xd4f5c8);
            g.fillRect(tx, y + 3, rowHeight - 2, headerHeight - 6);
            if (values != null && tab < values.length && values[tab] > 0) {
               smallFont.drawString(g, String.valueOf(values[tab]), tx + rowHeight / 2, y + 3, 2);
            }
         }
      }

      /**
       * The detail popup of a grid cell: a panel under the cursor cell with the detail text and
       * the page arrows, lit while their hint timers run.
       */
      public void drawPopup(Graphics g, int cursor, int columns, int cellSize, int width, int gridX, int height,
            int page, int quantity, String text, int leftTimer, int rightTimer) {
         // Without columns the cursor is treated as the first cell.
         int col = columns > 0 ? cursor % columns : 0;
         int row = columns > 0 ? cursor / columns : 0;
         int x = gridX + col * cellSize + cellSize / 2 - width / 2;
         if (x < 2) {
            x = 2;
         }
         // The right clamp comes last, so a popup wider than the screen is aligned to the right
         // edge.
         if (x + width > screenWidth - 2) {
            x = screenWidth - 2 - width;
         }
         // The popup opens just below the cursor's row.
         int y = (row + 1) * cellSize;
         drawPanel(g, x, y, width, height, PANEL_FILL, PANEL_BORDER, 1);
         if (text != null) {
            font.drawString(g, text, x + width / 2, y + (height - font.getHeight()) / 2, 2);
         }
         if (quantity > 1) {
            smallFont.drawString(g, "x" + quantity, x + width - 4, y + 2, 1);
         }
         drawArrows(g, x + 2, y + height / 2 - 4 * Layout.scale, width - 4 - 8 * Layout.scale, leftTimer, rightTimer);
      }

      /** The frame of an item slot; type 4 is the selected frame. */
      public void drawSlot(Graphics g, int x, int y, int w, int h, int type) {
         g.setColor(type == 4 ? HIGHLIGHT : 0xd4f5c8);
         g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 6, 6);
         g.setColor(PANEL_BORDER);
         g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 6, 6);
      }
   }

   /** Draws the units of the table view (MoveTracker) and the corner overlay of the selected unit. */
   public static final class UnitPainter {
      private static final int[] COLORS = { 0xd03030, 0x3050d0, 0x30a040, 0xd0a020, 0x9040c0, 0x208080 };

      public void drawUnit(Graphics g, MoveTracker unit) {
         if (!unit.visible) {
            return;
         }
         int r = 6 * Layout.scale;
         // Masked and taken modulo the colour count, so any type picks a colour: type 7 gets the
         // second one.
         g.setColor(COLORS[(unit.unitType & 0xff) % COLORS.length]);
         // The body circle sits above the foot point, from curY - 2r down to curY.
         g.fillArc(unit.curX - r, unit.curY - 2 * r, 2 * r, 2 * r, 0, 360);
      }

      public void drawShadow(Graphics g, MoveTracker unit) {
         if (!unit.visible) {
            return;
         }
         int r = 6 * Layout.scale;
         g.setColor(0x404040);
         // A flat ellipse half the body's height, centred on the foot point.
         g.fillArc(unit.curX - r, unit.curY - r / 2, 2 * r, r, 0, 360);
      }

      public void drawSelection(Graphics g, MoveTracker unit) {
         int r = 8 * Layout.scale;
         g.setColor(0xffff00);
         g.drawArc(unit.curX - r, unit.curY - r / 2 - r, 2 * r, 2 * r, 0, 360);
      }

      public void drawUnitFlag(Graphics g, MoveTracker unit, boolean own) {
         int s = 4 * Layout.scale;
         int x = unit.curX, y = unit.curY - 4 * s;
         g.setColor(own ? 0x00c000 : 0xc00000);
         g.fillTriangle(x, y, x + 2 * s, y + s / 2, x, y + s);
         g.setColor(0);
         g.drawLine(x, y, x, y + 2 * s);
      }

      /** The status line over the screen while a unit is being looked at. */
      public void drawOverlay(Graphics g) {
         StatusBar.getInstance().paint(g);
      }
   }

   /** The sky background of the menu screens: a gradient with drifting stripes and the logo. */
   public static final class Backdrop {
      private int offset;

      public void update() {
         offset++;
      }

      public void fill(Graphics g) {
         int steps = 16;
         for (int i = 0; i < steps; i++) {
            int c = 0x30 + i * 8;
            g.setColor((c / 3) << 16 | (c / 2) << 8 | c);
            g.fillRect(0, i * screenHeight / steps, screenWidth, screenHeight / steps + 1);
         }
      }

      public void paintOverlay(Graphics g) {
         g.setColor(0xffffff);
         int gap = 40 * Layout.scale;
         for (int x = -gap + offset % gap; x < screenWidth; x += gap) {
            g.drawLine(x, 0, x + gap / 2, screenHeight / 3);
         }
      }

      public void drawLogo(Graphics g, Image image, int y) {
         if (image != null) {
            g.drawImage(image, centerX, y, Graphics.HCENTER | Graphics.TOP);
         }
      }
   }

   /**
    * The frame of the wardrobe: the world behind the picker (the shop level the player walks in to
    * its counter and door, or the area it was opened from) and a blinking border around it.
    */
   public static final class Hud {
      private int frame;
      private boolean active;

      public void update() {
         frame++;
         CityMapScreen.getInstance().update();
      }

      /** The picker is back in front: the border blinks from its start again. */
      public void activate() {
         active = true;
         frame = 0;
      }

      public void paintOverlay(Graphics g) {
         CityMapScreen.getInstance().paintOverlay(g);
      }

      public void paintFrame(Graphics g) {
         if (!active) {
            return;
         }
         // The border blinks 5 frames in each colour, starting lit after activate().
         g.setColor(frame % 10 < 5 ? HIGHLIGHT : PANEL_BORDER);
         g.drawRect(0, 0, screenWidth - 1, screenHeight - barHeight - 1);
      }
   }

   /** The side column of option screens; its width follows the UI size. */
   public static final class SideMenu {
      private int width = 40;

      public void refresh() {
         // UI levels 0, 1 and 2 give widths 40, 60 and 80; until refresh() it is 40.
         width = 40 + 20 * layoutMode;
      }

      public int getWidth() {
         return width;
      }
   }

   /** The cursor of the edit menu. */
   public static final class CursorMenu {
      public int index;

      public void setIndex(int index) {
         this.index = index;
      }
   }

   /** The small bar under a player of a table: level and money. */
   public static final class UnitBar {
      public void paint(Graphics g, int[] stats, int x, int y, int anchor) {
         // With fewer than two stats nothing is drawn.
         if (stats == null || stats.length < 2) {
            return;
         }
         String text = Strings.levelLabel + stats[0] + " " + formatNumber(stats[1]);
         int w = smallFont.stringWidth(text) + 4;
         // Anchor 1 right-aligns the bar at x, 2 centres it, anything else starts it at x.
         int left = anchor == 1 ? x - w : (anchor == 2 ? x - w / 2 : x);
         g.setColor(0x000000);
         g.fillRect(left, y, w, smallFont.getHeight());
         smallFont.drawString(g, text, left + 2, y, 0);
      }
   }
}
