package Nothing;

import Nothing.main.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Shows a scrollable tile map with selectable points, drifting clouds and a main menu. init stores
 * the tiles, cells and points, derives rows, lays out and selects point 0; update then applies
 * fling momentum, eases scrollX/scrollY towards targetX/targetY and moves clouds; handleInput
 * turns touches and keys into selection, drag and fling; paint draws tiles, markers, labels and
 * clouds in scrolled map coordinates. Scroll state sits in static fields shared by every instance,
 * and getInstance keeps one lazily built instance. A pending action, when set, replaces key
 * navigation on each tick.
 */
public final class MapScreen extends BaseScreen {
   public static MapScreen instance;
   private FrameImage tileFrames;
   public FrameImage upIcon;
   /**
    * Frame index per tile, row-major with cols tiles per row; rows is its length divided by cols.
    */
   private byte[] cells;
   public Vector points;
   private byte cols;
   private byte rows;
   private byte tileSize = 16;
   private int offsetX;
   private int offsetY;
   private static Image selectIcon;
   private static Image markerIcon;
   /**
    * Index into points of the highlighted point; key navigation wraps it at both ends.
    */
   public int selected;
   /**
    * Scroll target in map pixels; update eases scrollX towards it and both stay within 0 to maxX.
    */
   private static int targetX;
   private static int scrollX;
   /**
    * Easing remainder in sixteenths of a pixel, kept between ticks.
    */
   private static int velX;
   private static int accelX;
   /**
    * Largest horizontal scroll, map width minus screen width, or 0 when the map fits.
    */
   private static int maxX;
   private static int targetY;
   private static int scrollY;
   private static int velY;
   private static int accelY;
   private static int maxY;
   /**
    * When set, runs on every input tick instead of arrow-key navigation.
    */
   public Action pendingAction;
   private boolean dragging;
   public static boolean tutorial = false;
   public static Image[] cloudImages = new Image[2];
   private static Vector clouds = new Vector();
   private static FrameImage overlay;
   /**
    * Despite its name, momentum for the vertical axis: update adds a tenth of it to scrollY each
    * tick, while flingY does the same for scrollX.
    */
   private int flingX;
   private int flingY;
   private int dragStartX;
   private int dragStartY;
   /**
    * Set when keys change the selection this tick, so the view recentres.
    */
   boolean moved = false;
   /**
    * Pointer position and frameCount sampled every third tick while the pointer is down; release
    * measures fling speed from them.
    */
   private int touchX;
   private int touchY;
   private long touchTime;
   /**
    * Counts this screen's input ticks, the time base for fling speed.
    */
   private long frameCount;

   public static MapScreen getInstance() {
      return instance == null?(instance = new MapScreen()):instance;
   }

   /**
    * Besides showing, it opens chat when messages are unread, moves Game.state from 0 to 1 and
    * recentres on the selected point.
    */
   public final void show() {
      super.show();
      if(!Flags.ready) {
         Nothing.main.Game.refreshScreen();
      }

      if(BaseScreen.unreadCount > 0) {
         ChatScreen.getInstance().show(Nothing.main.Game.currentScreen);
      }

      if(Nothing.main.Game.state == 0) {
         Nothing.main.Game.state = 1;
      }

      this.centerOnSelected();
   }

   /**
    * Loads icons from two packs, releasing each before the next because ResourceLoader holds a
    * single instance; the left soft key carries action 0, which opens the menu.
    */
   public MapScreen() {
      ResourceLoader.load(Strings.iconPack);
      this.upIcon = FrameImage.loadFromResource("up", 13 * Layout.scale, 11 * Layout.scale);
      ResourceLoader.release();
      ResourceLoader.load(Strings.iconResources);
      selectIcon = ResourceLoader.loadImage("sIc");
      markerIcon = ResourceLoader.loadImage("b_p");
      ResourceLoader.release();
      super.leftCommand = new MenuEntry(Strings.menu, 0);
   }

   /**
    * Action 0 builds the main menu with entries coded 1 to 6, the codes runCommand handles; action
    * 1 returns to the city map and drops the tutorial overlay.
    */
   public final void onCommand(int action) {
      switch(action) {
      case 0:
         Vector items = new Vector();
         items.addElement(CityMapScreen.getInstance().menuButton);
         items.addElement(new MenuEntry(Strings.goHome, 1));
         items.addElement(new MenuEntry(Strings.warehouse, 2));
         items.addElement(new MenuEntry(Strings.changePassword, 3));
         items.addElement(new MenuEntry(Strings.inviteFriends, 4));
         items.addElement(new MenuEntry(Strings.item, 5));
         items.addElement(new MenuEntry(Strings.exitLabel, 6));
         Nothing.main.Game.scrollMenu.show(items, 0);
         return;
      case 1:
         CityMapScreen.getInstance().show();
         overlay = null;
      default:
      }
   }

   public final void runCommand(int action) {
      switch(action) {
      case 1:
         HomeScreen.getInstance().show();
         return;
      case 2:
         RequestSender.getInstance().open((byte)6, "");
         return;
      case 3:
         CityMapScreen.getInstance().showNameEntry();
         return;
      case 4:
         // Case 4 builds a native form with a phone-number field; TextInputListener receives its
         // OK and Back commands.
         Form form = new Form(Strings.sendToFriends);
         // Constraint 3 is the MIDP phone-number field type, with at most 50 characters.
         TextField field = new TextField(Strings.phoneNumber, "", 50, 3);
         form.append(field);
         form.append(Strings.chooseNumberHint);
         // Command types 4 and 2 are the MIDP OK and BACK types, both at priority 1.
         Command okCommand = new Command(Strings.ok, 4, 1);
         ((Displayable)form).addCommand(okCommand);
         ((Displayable)form).addCommand(new Command(Strings.back, 2, 1));
         ((Displayable)form).setCommandListener(new TextInputListener(this, okCommand, field));
         Display.getDisplay(GameMidlet.midlet).setCurrent(form);
         return;
      case 5:
         RequestSender.getInstance().open((byte)3, null);
         return;
      case 6:
         CityMapScreen.getInstance().onConfirmExit();
      default:
      }
   }

   /**
    * Must run before the screen is shown or updated, since centerOnSelected needs points and the
    * scroll limits set here; rows is cells.length / cols, so any cells beyond the last full row
    * are not counted in rows.
    */
   public final void init(FrameImage tileFrames, byte[] cells, Vector points, byte cols, int tileSize, MenuEntry confirmItem) {
      ItemTable.setup((short)839);
      GameMidlet.player.isBusy = false;
      this.tileSize = (byte)tileSize;
      this.tileFrames = tileFrames;
      this.cells = cells;
      this.points = points;
      this.cols = cols;
      this.centerCommand = confirmItem;
      this.rows = (byte)(cells.length / this.cols);
      this.rightCommand = null;
      // Back is offered only outside the tutorial and when the current screen is not the city
      // select screen.
      if(!tutorial && Nothing.main.Game.currentScreen != CitySelectScreen.instance) {
         this.rightCommand = new MenuEntry(Strings.back, 1);
      }

      // layout must come before centerOnSelected so maxX and maxY are current when the target is
      // clamped.
      this.layout();
      this.pendingAction = null;
      clouds.removeAllElements();

      for(int i = 0; i < 7; ++i) {
         // Seven clouds spread across the map width, each on a random tenth of its height. z is
         // 0 or 1 and picks the image in cloudImages.
         clouds.addElement(new Position(i * (this.cols * this.tileSize) / 10 + 50, GameUtil.nextRandom(10) * (this.rows * this.tileSize / 10) + 20, GameUtil.nextRandom(2)));
      }

      // Scroll starts at the top-left; centring then only moves the target, and update eases
      // towards point 0.
      this.selected = 0;
      targetX = 0;
      scrollX = 0;
      scrollY = 0;
      targetY = 0;
      // points must hold at least one point, since element 0 is read here.
      this.centerOnSelected();
      // The tutorial overlay is a frame strip of 40 by 40 scaled pixels, one frame per point drawn
      // in paintOverlay.
      if(tutorial) {
         ResourceLoader.load(Strings.iconResources);
         overlay = new FrameImage(ResourceLoader.loadImage("k"), 40 * Layout.scale, 40 * Layout.scale);
         ResourceLoader.release();
      }

   }

   /**
    * Centres a map smaller than the screen, otherwise pins it at 0, and sets the scroll limits.
    * Example: 20 cols of 16 px make 320 px; on a 240 px wide screen offsetX is 0 and maxX is 80,
    * on a 400 px screen offsetX is 40 and maxX is 0.
    */
   public final void layout() {
      this.offsetX = (Nothing.main.Game.screenWidth - this.cols * this.tileSize) / 2;
      this.offsetY = (Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - this.rows * this.tileSize) / 2;
      if(this.offsetX < 0) {
         this.offsetX = 0;
      }

      if(this.offsetY < 0) {
         this.offsetY = 0;
      }

      maxX = this.cols * this.tileSize - Nothing.main.Game.screenWidth;
      maxY = this.rows * this.tileSize - Nothing.main.Game.contentHeight;
      if(maxX < 0) {
         scrollX = 0;
         maxX = 0;
      }

      if(maxY < 0) {
         maxY = scrollY = 0;
      }

   }

   /**
    * Runs once per tick in this order: fling momentum, edge clamping, easing, hard clamping, then
    * cloud drift.
    */
   public final void update() {
      // flingX moves scrollY by a tenth of itself per tick and loses that tenth: 200 moves 20 and
      // leaves 180; it stops once a tenth rounds to 0.
      if(this.flingX != 0) {
         // Past an edge it damps harder, losing a quarter, and moves a further twentieth before
         // the normal step.
         if(scrollY < 0 || scrollY > maxY) {
            this.flingX -= this.flingX / 4;
            scrollY += this.flingX / 20;
            if(this.flingX / 10 <= 1) {
               this.flingX = 0;
            }
         }

         targetY = scrollY += this.flingX / 10;
         this.flingX -= this.flingX / 10;
         if(this.flingX / 10 == 0) {
            this.flingX = 0;
         }
      }

      // Overshoot sets the target back to the edge and drops momentum, so easing pulls the view
      // back.
      if(scrollY < 0) {
         targetY = 0;
         this.flingX = 0;
      } else if(scrollY > maxY) {
         targetY = maxY;
         this.flingX = 0;
      }

      if(this.flingY != 0) {
         if(scrollX < 0 || scrollX > maxX) {
            this.flingY -= this.flingY / 4;
            scrollX += this.flingY / 20;
            if(this.flingY / 10 <= 1) {
               this.flingY = 0;
            }
         }

         scrollX += this.flingY / 10;
         this.flingY -= this.flingY / 10;
         targetX = scrollX;
         if(this.flingY / 10 == 0) {
            this.flingY = 0;
         }
      }

      if(scrollX < 0) {
         targetX = 0;
         this.flingY = 0;
      } else if(scrollX > maxX) {
         targetX = maxX;
         this.flingY = 0;
      }

      // ease the scroll position towards the target
      if(scrollY != targetY) {
         // Four times the gap is added to velY, its whole sixteenths move scrollY, and the low
         // four bits stay as remainder: a gap of 10 from rest gives velY 40, moves 2 and keeps 8.
         accelY = targetY - scrollY << 2;
         velY += accelY;
         scrollY += velY >> 4;
         velY &= 15;
      }

      if(scrollX != targetX) {
         accelX = targetX - scrollX << 2;
         velX += accelX;
         scrollX += velX >> 4;
         velX &= 15;
      }

      // Hard clamp after easing so neither value ends outside 0 to the limit.
      if(targetY < 0 || scrollY < 0) {
         targetY = scrollY = 0;
      }

      if(targetY > maxY || scrollY > maxY) {
         targetY = scrollY = maxY;
      }

      if(targetX < 0 || scrollX < 0) {
         targetX = scrollX = 0;
      }

      if(targetX > maxX || scrollX > maxX) {
         targetX = scrollX = maxX;
      }

      // Each cloud moves left by its z (0 or 1) plus 1 on every fifth frame; past the left edge it
      // respawns right of the map with a random row and image.
      for(int i = 0; i < clouds.size(); ++i) {
         Position particle = (Position)clouds.elementAt(i);
         particle.x -= particle.z + (Nothing.main.Game.frameCount % 5 == 1?1:0);
         if(particle.x < -this.offsetX - 50) {
            particle.x = this.offsetX + GameUtil.nextRandom(4) * 50 + this.cols * this.tileSize;
            particle.y = GameUtil.nextRandom(10) * (this.rows * this.tileSize / 10) + 10;
            particle.z = GameUtil.nextRandom(2);
         }
      }

   }

   /**
    * A press selects the point whose marker box was hit; holding drags the view one to one from
    * where the drag began; release turns recent motion into fling momentum or, for a tap under 10
    * px, activates the centre command on the selected marker or moves the target. Without a
    * pending action, keys 2 or 4 step the selection back and 8 or 6 forward.
    */
   public final void handleInput() {
      ++this.frameCount;
      super.handleInput();
      this.moved = false;
      if(Nothing.main.Game.hitTest(0, 0, Nothing.main.Game.screenWidth, Nothing.main.Game.screenHeight)) {
         int dx = Nothing.main.Game.dragDeltaX();
         int dy = Nothing.main.Game.dragDeltaY();
         if(Nothing.main.Game.pointerPressed) {
            Nothing.main.Game.pointerPressed = false;

            for(int i = 0; i < this.points.size(); ++i) {
               MapPoint point = (MapPoint)this.points.elementAt(i);
               // Marker hit box: 48 by 56 scaled px, centred on the tile and rising above its top,
               // in screen coordinates after offset and scroll.
               if(Nothing.main.Game.hitTest(this.offsetX + point.tileX * this.tileSize - scrollX + this.tileSize / 2 - 24 * Layout.scale, this.offsetY + point.tileY * this.tileSize - 56 * Layout.scale - scrollY, 48 * Layout.scale, 56 * Layout.scale)) {
                  this.selected = i;
                  // Returning skips drag, release and key handling for this tick.
                  return;
               }
            }
         }

         if(Nothing.main.Game.pointerDown) {
            // sample the pointer every third tick for fling speed
            if(Nothing.main.Game.frameCount % 3 == 0) {
               this.touchX = Nothing.main.Game.pointerX;
               this.touchY = Nothing.main.Game.pointerY;
               this.touchTime = this.frameCount;
            }

            this.flingX = 0;
            this.flingY = 0;
            if(!this.dragging) {
               this.dragging = true;
               this.dragStartX = scrollX;
               this.dragStartY = scrollY;
            }

            // The scroll follows the pointer directly, clamped, with no easing and no momentum
            // while held.
            targetY = this.dragStartY + dy;
            targetX = this.dragStartX + dx;
            clampScroll();
            scrollY = targetY;
            scrollX = targetX;
         }

         if(Nothing.main.Game.pointerReleased) {
            // Speed is the pointer travel since the last sample divided by ticks since it, times
            // 10: 30 px over 3 ticks gives 100, so the view then moves 10, 9 and so on.
            int elapsed = (int)(this.frameCount - this.touchTime);
            int delta = this.touchY - Nothing.main.Game.pointerY;
            // Only releases within 10 ticks of the last sample fling, and only on an axis whose
            // target is not at its limit.
            if(elapsed < 10) {
               if(targetY >= 0 && targetY < maxY) {
                  this.flingX = delta / elapsed * 10;
               }

               delta = this.touchX - Nothing.main.Game.pointerX;
               if(targetX >= 0 && targetX < maxX) {
                  this.flingY = delta / elapsed * 10;
               }
            }

            this.touchTime = -1L;
            this.dragging = false;
            // A release with under 10 px of drag on both axes counts as a tap.
            if(GameUtil.abs(dx) < 10 && GameUtil.abs(dy) < 10) {
               MapPoint point = (MapPoint)this.points.elementAt(this.selected);
               if(Nothing.main.Game.hitTest(this.offsetX + point.tileX * this.tileSize - scrollX + this.tileSize / 2 - 24 * Layout.scale, this.offsetY + point.tileY * this.tileSize - 56 * Layout.scale - scrollY, 48 * Layout.scale, 56 * Layout.scale)) {
                  this.centerCommand.activate();
                  return;
               }

               targetX = Nothing.main.Game.pointerX + scrollX - Nothing.main.Game.lastPointerX;
               targetY = Nothing.main.Game.pointerY + scrollY - Nothing.main.Game.lastPointerY;
               clampScroll();
            }
         }
      }

      // A pending action takes over the tick and key navigation is skipped.
      if(this.pendingAction == null) {
         if(!Nothing.main.Game.isKeyDown(2) && !Nothing.main.Game.isKeyDown(4)) {
            if(Nothing.main.Game.isKeyDown(8) || Nothing.main.Game.isKeyDown(6)) {
               ++this.selected;
               if(this.selected >= this.points.size()) {
                  this.selected = 0;
               }

               this.moved = true;
            }
         } else {
            --this.selected;
            if(this.selected < 0) {
               this.selected = this.points.size() - 1;
            }

            this.moved = true;
         }
      } else {
         this.pendingAction.run();
      }

      // Only key navigation recentres; a pressed marker just changes selected.
      if(this.moved) {
         this.centerOnSelected();
      }

   }

   /**
    * Targets the scroll so the selected point's tile corner sits mid-screen, clamped; update eases
    * there. Example: tile column 20 at 16 px on a 240 px screen targets x 200.
    */
   private void centerOnSelected() {
      MapPoint point = (MapPoint)this.points.elementAt(this.selected);
      targetX = point.tileX * this.tileSize - Nothing.main.Game.screenWidth / 2;
      targetY = point.tileY * this.tileSize - Nothing.main.Game.contentHeight / 2;
      clampScroll();
   }

   /**
    * Clamps only the targets; update also clamps the current scroll values.
    */
   private static void clampScroll() {
      if(targetY < 0) {
         targetY = 0;
      }

      if(targetY > maxY) {
         targetY = maxY;
      }

      if(targetX < 0) {
         targetX = 0;
      }

      if(targetX > maxX) {
         targetX = maxX;
      }

   }

   /**
    * Map first, so the base screen's drawing lands on top of it.
    */
   public final void paint(Graphics g) {
      this.paintOverlay(g);
      super.paint(g);
   }

   /**
    * Clears the content area, then translates by the layout offset and the negative scroll so the
    * drawing below uses map pixels.
    */
   public final void paintOverlay(Graphics g) {
      BaseScreen.drawBackground(g);
      g.setColor(0);
      g.fillRect(0, 0, Nothing.main.Game.screenWidth, Nothing.main.Game.contentHeight);
      g.translate(this.offsetX, this.offsetY);
      g.translate(-scrollX, -scrollY);

      for(int i = 0; i < this.cells.length; ++i) {
         // Index i is column i % cols and row i / cols.
         this.tileFrames.drawFrameAt(this.cells[i], i % this.cols * this.tileSize, i / this.cols * this.tileSize, 0, g);
      }

      for(int i = 0; i < this.points.size(); ++i) {
         MapPoint point = (MapPoint)this.points.elementAt(i);
         if(i == this.selected) {
            // Anchor 33 is HCENTER plus BOTTOM, so the marker stands on the point's tile top.
            g.drawImage(markerIcon, point.tileX * this.tileSize + this.tileSize / 2, point.tileY * this.tileSize, 33);
            if(tutorial) {
               // In the tutorial the selected point shows overlay frame i instead of its item
               // icon.
               overlay.drawFrame(i, point.tileX * this.tileSize + this.tileSize / 2, point.tileY * this.tileSize - 12 * Layout.scale, 0, 33, g);
            } else {
               ItemTable.drawIcon(g, point.iconId, point.tileX * this.tileSize + this.tileSize / 2, point.tileY * this.tileSize - 12 * Layout.scale, 33);
            }
         } else {
            // Unselected points bob: bobPhase cycles 0..8 and lifts the icon by bobPhase/3, so 0 to 2
            // px. It advances once per paint.
            g.drawImage(selectIcon, point.tileX * this.tileSize + this.tileSize / 2, point.tileY * this.tileSize - point.bobPhase / 3, 33);
            ++point.bobPhase;
            if(point.bobPhase >= 9) {
               point.bobPhase = 0;
            }
         }
      }

      this.paintLabels(g);
      int count = clouds.size();

      for(int i = 0; i < count; ++i) {
         Position particle = (Position)clouds.elementAt(i);
         // Clouds are drawn only near the view, with 30 px horizontal and 20 px vertical slack;
         // anchor 3 centres the image.
         if(particle.x > scrollX - 30 && particle.x < scrollX + 30 + Nothing.main.Game.screenWidth && particle.y > scrollY - 20 && particle.y < scrollY + 20 + Nothing.main.Game.screenHeight) {
            g.drawImage(cloudImages[particle.z], particle.x, particle.y, 3);
         }
      }

   }

   // draws each point's label, kept inside the visible area
   private void paintLabels(Graphics g) {
      for(int i = 0; i < this.points.size(); ++i) {
         MapPoint point = (MapPoint)this.points.elementAt(i);
         int x = point.tileX * this.tileSize;
         int y = point.tileY * this.tileSize;
         // Clamps the label between 50 px below the view top and 20 px above the content bottom,
         // and between 20 and 47 px in from the sides.
         if(y < scrollY + 50) {
            y = scrollY + 50;
         }

         if(y > scrollY + Nothing.main.Game.contentHeight - 20) {
            y = scrollY + Nothing.main.Game.contentHeight - 20;
         }

         if(x < scrollX + 20) {
            x = scrollX + 20;
         }

         if(x > scrollX + Nothing.main.Game.screenWidth - 47) {
            x = scrollX + Nothing.main.Game.screenWidth - 47;
         }

         // The selected label sits 70 scaled px above its anchor instead of 35, and each label
         // bobs with its marker's phase.
         Nothing.main.Game.labelFont.drawString(g, point.label, x + 10, y - (i == this.selected?70 * Layout.scale:35 * Layout.scale) - point.bobPhase / 3, 2);
      }

   }
}
