/*
 * Shows a scrollable list of city groups from the tables picked by OptionsScreen slotValues[4],
 * where one group at a time can open to show its entries, and choosing an entry with a group open
 * starts MainMenuScreen. loadCityList fills the shared GameMidlet cityNames, cityHosts and
 * cityPorts tables from a text file, and resetLayout derives the view rectangle and scroll range
 * from their sizes. handleInput moves the selection by keys or touch and sets a target scroll.
 * update eases the drawn offset toward that target and runs fling momentum, and paint draws the
 * rows shifted by that offset. resetLayout must run after the tables or the expanded state change,
 * because maxScroll depends on them.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CitySelectScreen extends BaseScreen
{
   /**
    * Single shared screen, created on the first getInstance call.
    */
   public static CitySelectScreen instance;
   
   private Image arrowImage;
   
   /**
    * True while the selected group's entries are listed under its title; mode then indexes the
    * entry, from 1 to the group's name count minus one.
    */
   private boolean expanded = false;
   
   public int selectedIndex;
   
   /**
    * Index into cityFiles of the file the next update reads; it advances only past files that
    * return null and wraps to 0 once all are used.
    */
   private int loadIndex = 0;
   
   /**
    * Drawn scroll offset in pixels; during flings and drags it may leave the range 0..maxScroll.
    */
   private static int scrollOffset;
   
   private static int viewX;
   
   private static int viewY;
   
   private static int viewHeight;
   
   private static int maxScroll;
   
   /**
    * Target offset that update eases scrollOffset toward.
    */
   private static int scrollY;
   
   /**
    * Easing accumulator in sixteenths of a pixel; its low four bits carry the leftover fraction
    * between frames.
    */
   private static int scrollVelocity;
   
   private static int scrollDelta;
   
   /**
    * Fling momentum in tenths of a pixel per frame, since update moves by flingSpeed / 10.
    */
   private int flingSpeed;
   
   private boolean dragging;
   
   private int dragStartOffset;
   
   /**
    * Press time in hundredths of a second (milliseconds / 10), so an elapsed value of 10 means 100
    * ms.
    */
   private long touchStartTime;
   
   /**
    * Counts handleInput calls; lastTapFrame stores the count at the latest dragStartY sample.
    */
   private long frameCount;
   
   private long lastTapFrame;
   
   /**
    * Pointer y sampled every third game frame during a drag, used as the start point for fling
    * distance.
    */
   private int dragStartY;
   
   public final void show() {
      super.show();
      this.resetLayout();
      loadIndex = 0;
      
      // createCommands returns early while Strings.select is null, so the commands may not exist
      // yet from the constructor.
      if(this.leftCommand == null) {
         this.createCommands();
      }

      this.clampScroll();
   }
   
   public static CitySelectScreen getInstance() {
      if(instance == null) {
         return instance = new CitySelectScreen();
      }
      return instance;
   }
   
   /**
    * The "tp" image is read between ResourceLoader.load and release of the icon resources and is
    * used as the marker beside entries.
    */
   public CitySelectScreen() {
      
      ResourceLoader.load(Strings.iconResources);
      this.arrowImage = ResourceLoader.loadImage("tp");
      ResourceLoader.release();
      
      this.createCommands();
   }
   
   /**
    * Action 0 starts the chosen entry when a group is open with an entry selected, opens the
    * selected group when it is closed, and otherwise closes it; 1 reloads the list; 2 clears the
    * selection and returns to the main menu.
    */
   public final void onCommand(int action) {
      switch(action) {
         case 0:
            if(this.expanded && this.mode >= 1) {
               Game.showLoading(Strings.connecting);
               MainMenuScreen.getInstance().startTime = System.currentTimeMillis();
               MainMenuScreen.getInstance().start();
               break;
            }
            if(!this.expanded) {
               this.expanded = true;
               // Layout is rebuilt before the new mode is centered, because maxScroll grows by the
               // group's rows once it is open.
               this.resetLayout();
               // The name count includes the title in slot 0, so the random pick is taken over the
               // entries and shifted by one past the title row.
               this.mode = 1 + GameUtil.nextRandom(GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length - 1);
               this.clampScroll();
               break;
            }
            this.expanded = false;
            break;
         case 1:
            this.loadCityList();
            break;
         case 2:
            this.expanded = false;
            this.selectedIndex = 0;
            this.mode = 0;
            MainMenuScreen.getInstance().show();
            break;
      }
   }
   
   public final void createCommands() {
      if(Strings.select == null) {
         return;
      }
      this.leftCommand = new MenuEntry(Strings.select, 0);
      this.centerCommand = new MenuEntry(Strings.update, 1);
      this.rightCommand = new MenuEntry(Strings.back, 2);
   }
   
   /**
    * Reads cityFiles[slotValues[4]][loadIndex]; a null result moves to the next file by recursion,
    * and running past the last file shows an alert and starts again at 0.
    */
   public final void loadCityList() {
         Game.showLoading(Strings.getData);
         if(loadIndex >= GameMidlet.cityFiles[OptionsScreen.getInstance().slotValues[4]].length) {
            Game.showAlert(Strings.noMoreDataText);
            loadIndex = 0;
         } else {
            String data = GameMidlet.loadText(GameMidlet.cityFiles[OptionsScreen.getInstance().slotValues[4]][loadIndex]);
            if(data == null) {
               loadIndex++;
               this.loadCityList();
               return;
            }
            // groups are separated by '*'; in each group the first line is the title and
            // every further line but the last is "name:host:port" plus one trailing character
            String[] groups = Game.font.split(data, "*");
            // The text before the first '*' lands in groups[0] and is skipped, so the tables hold
            // groups.length - 1 groups.
            GameMidlet.cityPorts[OptionsScreen.getInstance().slotValues[4]] = new int[groups.length - 1][];
            GameMidlet.cityHosts[OptionsScreen.getInstance().slotValues[4]] = new String[groups.length - 1][];
            GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]] = new String[groups.length - 1][];
            for(int i = 1; i < groups.length; i++) {
               String[] parts = Game.font.split(groups[i], "\n");
               GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i - 1] = new String[parts.length - 1];
               // Slot 0 of the names holds the group title, and the last line of each group is
               // dropped. So hosts and ports have one slot fewer than the names.
               GameMidlet.cityHosts[OptionsScreen.getInstance().slotValues[4]][i - 1] = new String[parts.length - 2];
               GameMidlet.cityPorts[OptionsScreen.getInstance().slotValues[4]][i - 1] = new int[parts.length - 2];
               GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i - 1][0] = parts[0];
               // For a group "T\nA:h:1x\nB:h:2x\nZ" parts has four lines: names become T, A, B;
               // hosts become h, h; ports become 1, 2; and Z is ignored.
               for(int j = 1; j < parts.length - 1; j++) {
                  String[] details = Game.font.split(parts[j], ":");
                  GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i - 1][j] = details[0];
                  GameMidlet.cityHosts[OptionsScreen.getInstance().slotValues[4]][i - 1][j - 1] = details[1];
                  // The trailing character is cut before parseInt, so "1x" parses as 1.
                  details[2] = details[2].substring(0, details[2].length() - 1);
                  GameMidlet.cityPorts[OptionsScreen.getInstance().slotValues[4]][i - 1][j - 1] = Integer.parseInt(details[2]);
               }
            }
            Game.refresh();
            Game.hideLoading();
            // The group and name counts may have changed, so the scroll range is recomputed.
            this.resetLayout();
         }
   }
   
   /**
    * The panel is at most 176 wide or the screen width, times Layout.scale, and six rows tall; the
    * view sits inside it below the header with padding.
    */
   public final void resetLayout() {
      int panelWidth = 176;
      
      if(176 > Game.screenWidth) {
         panelWidth = Game.screenWidth;
      }
      MenuPanel.getInstance().setup(Strings.selectCity, panelWidth * Layout.scale, BaseScreen.rowHeight * 6, 1);
      viewX = MenuPanel.getInstance().x + 4;
      viewY = MenuPanel.getInstance().y + MenuPanel.headerHeight + Layout.padding;
      viewHeight = MenuPanel.getInstance().height - (MenuPanel.headerHeight + (Layout.padding << 1));
      // Content height minus view height: with 5 groups, rowHeight 20 and viewHeight 100, this is
      // 0 when closed, and 80 when the selected group has 4 names and is open.
      maxScroll = GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length * BaseScreen.rowHeight + (this.expanded?GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length * BaseScreen.rowHeight:0) - viewHeight;
      scrollOffset = 0;
      scrollY = 0;
      if(maxScroll < 0) {
         maxScroll = 0;
      }
   }
   
   /**
    * With momentum, the offset moves by flingSpeed / 10 inside the range, or by a quarter-decayed
    * flingSpeed / 20 beyond it; overshoot is capped at half the view height, which stops the fling
    * and aims the target at the nearer edge.
    */
   public final void update() {
      if(this.flingSpeed != 0) {
         if(scrollOffset < 0 || scrollOffset > maxScroll) {
            this.flingSpeed -= this.flingSpeed / 4;
            scrollOffset += this.flingSpeed / 20;
            if(this.flingSpeed / 10 <= 1) {
               this.flingSpeed = 0;
            }
         }
         if(scrollOffset < 0) {
            if(scrollOffset < -viewHeight / 2) {
               scrollOffset = -viewHeight / 2;
               scrollY = 0;
               this.flingSpeed = 0;
            }
         } else if(scrollOffset > maxScroll) {
            if(scrollOffset > maxScroll + viewHeight / 2) {
               scrollOffset = maxScroll + viewHeight / 2;
               scrollY = maxScroll;
               this.flingSpeed = 0;
            }
         } else {
            scrollOffset += this.flingSpeed / 10;
         }
         scrollY = scrollOffset;
         // Momentum drops 10% each frame and stops once it is under 10, below one pixel per frame.
         this.flingSpeed -= this.flingSpeed / 10;
         if(this.flingSpeed / 10 == 0) {
            this.flingSpeed = 0;
         }
      } else {
         // Without momentum the target is pulled back into range, so any overshoot eases back.
         if(scrollOffset < 0) {
            scrollY = 0;
         } else if(scrollOffset > maxScroll) {
            scrollY = maxScroll;
         }
      }
      // ease the scroll position toward the target, keeping the fractional remainder
      if(scrollOffset != scrollY) {
         // Each frame covers a quarter of the gap: offset 0 and target 40 give 160 added to the
         // accumulator and 10 pixels moved; the shift floors and the mask keeps 0..15, so negative
         // moves carry their fraction too.
         scrollDelta = scrollY - scrollOffset << 2;
         scrollVelocity += scrollDelta;
         scrollOffset += scrollVelocity >> 4;
         scrollVelocity &= 15;
      }
      Game.background.update();
   }
   
   /**
    * Stepping past either end wraps to the other; with an empty group list the index ends at -1.
    */
   private void wrapIndex(int index) {
      this.selectedIndex = index;
      if(this.selectedIndex >= GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length) {
         this.selectedIndex = 0;
      }
      if(this.selectedIndex < 0) {
         this.selectedIndex = GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length - 1;
      }
   }
   
   /**
    * Any mode outside 1..name count - 1 falls back to 0, the title row; key steps pass closeGroup
    * true so moving off the entries closes the group, while drags pass false and only clear the
    * entry.
    */
   public final void setMode(int mode, boolean closeGroup) {
      this.mode = mode;
      if(this.mode >= GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length || this.mode <= 0) {
         this.mode = 0;
         if(closeGroup) {
            this.expanded = false;
            this.resetLayout();
         }
      }
   }
   
   public final void handleInput() {
      ++this.frameCount;
      
      boolean selectionMoved = false;
      
      if(Game.isKeyPressed(8)) {
      selectionMoved = true;
      if(!this.expanded) {
         this.wrapIndex(this.selectedIndex + 1);
         } else {
            this.setMode(this.mode + 1, true);
         }
         } else if(Game.isKeyPressed(2)) {
         selectionMoved = true;
         if(!this.expanded) {
            this.wrapIndex(this.selectedIndex - 1);
         } else {
            this.setMode(this.mode - 1, true);
         }
      }

      // A press inside the list area is consumed here and records the offset and time the drag
      // starts from.
      if(Game.pointerPressed) {
         if(Game.hitTest(viewX, viewY, MenuPanel.getInstance().width, viewHeight)) {
            Game.pointerPressed = false;
            this.dragStartOffset = scrollOffset;
            this.dragging = true;
            this.touchStartTime = System.currentTimeMillis() / 10L;
         }
      }
      if(this.dragging) {
         long elapsed = System.currentTimeMillis() / 10L - this.touchStartTime;
         int dragDelta = Game.dragDeltaY();
         if(Game.pointerDragged) {
            int itemIndex;
            int touchY;
            if(Game.frameCount % 3 == 0) {
               this.dragStartY = Game.pointerY;
               this.lastTapFrame = this.frameCount;
            }
            this.flingSpeed = 0;
            // Maps the touch to a content row; with a group open, itemIndex - selectedIndex is the
            // entry number, because the entries follow the selected title.
            touchY = scrollY + Game.pointerY - viewY;
            itemIndex = touchY / BaseScreen.rowHeight;
            if(this.expanded) {
               this.setMode(itemIndex - this.selectedIndex, false);
            } else if(itemIndex >= 0 && itemIndex < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length) {
               this.selectedIndex = itemIndex;
            }
            // "touchScrolling" marks the gesture as a scroll: a move of at least 20 * scale hides the
            // highlight and stops the release from acting as a tap.
            if(GameUtil.abs(dragDelta) >= 20 * Layout.scale) {
               this.touchScrolling = true;
            } else if(elapsed > 10L && elapsed < 20L) {
               this.touchScrolling = false;
            }
            // The target follows the drag, but beyond the range it moves at half the rate, which
            // gives resistance at the edges.
            scrollY = this.dragStartOffset + dragDelta;
            if(scrollY < 0 || scrollY > maxScroll) {
               scrollY = this.dragStartOffset + dragDelta / 2;
            }
            scrollOffset = scrollY;
         }
         if(Game.pointerReleased && Game.hitTest(viewX, viewY, MenuPanel.getInstance().width, viewHeight)) {
            // Frames since the last sample; a fling needs more than 40 pixels since that sample,
            // fewer than 10 frames, and a target strictly inside the range, e.g. 90 pixels over 3
            // frames gives 300, that is 30 pixels on the first frame.
            int velocity = (int)(this.frameCount - this.lastTapFrame);
            int dragDist;
            if(GameUtil.abs(dragDist = this.dragStartY - Game.pointerY) > 40 && velocity < 10 && scrollY > 0 && scrollY < maxScroll) {
               this.flingSpeed = dragDist / velocity * 10;
            }
            this.lastTapFrame = -1L;
            // Only a release with a total drag under 20 * scale is handled as a tap.
            if(Math.abs(dragDelta) < 20 * Layout.scale) {
               // A release within 100 ms always counts as a tap, even if the drag had set
               // "touchScrolling".
               if(elapsed <= 10L) {
                  this.touchScrolling = false;
               }
               if(!this.touchScrolling) {
                  int itemIndex = (scrollY + Game.pointerY - viewY) / BaseScreen.rowHeight;
                  if(this.expanded) {
                     // Tapping an entry row of the open group selects it and fires the left
                     // command, which starts it because mode is at least 1.
                     if(itemIndex - this.selectedIndex > 0 && itemIndex - this.selectedIndex < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length) {
                        this.mode = itemIndex - this.selectedIndex;
                        this.onCommand(this.leftCommand.index);
                     } else {
                        // Rows at or above the open title are group rows, so their index is the
                        // group index.
                        if(itemIndex - this.selectedIndex <= 0) {
                           this.expanded = false;
                        this.mode = 0;
                           this.selectedIndex = itemIndex;
                           selectionMoved = true;
                        }
                        else if(itemIndex >= GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length - this.selectedIndex && itemIndex < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length - 1 + GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length) {
                           this.expanded = false;
                     this.mode = 0;
                           // Rows below the open entries are shifted by the name count minus one:
                           // with group 1 open and 4 names, entries sit on rows 2 to 4, so row 5
                           // maps to 5 - 4 + 1 = 2.
                           this.selectedIndex = itemIndex - GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][this.selectedIndex].length + 1;
                           selectionMoved = true;
                        }
                     }
                  } else if(itemIndex >= 0 && itemIndex < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length) {
                  this.selectedIndex = itemIndex;
                     // Tapping a closed group selects it and fires the left command, which opens
                     // it.
                     this.onCommand(this.leftCommand.index);
                  }
               }
            }
         }
      }
      // Any release ends the drag, whether or not it falls inside the list.
      if(Game.pointerReleased) {
         this.dragging = false;
      }
      if(selectionMoved) {
         this.clampScroll();
      }
      super.handleInput();
   }
   
   /**
    * Aims the selected row at the view's middle: selected 3, mode 0, rowHeight 20 and viewHeight
    * 100 give 60 - 50 + 10 = 20, then clamped to 0..maxScroll; only the target is set, so update
    * eases there.
    */
   private void clampScroll() {
      scrollY = (this.selectedIndex + (this.expanded?this.mode:0)) * BaseScreen.rowHeight - viewHeight / 2 + BaseScreen.rowHeight / 2;
      if(scrollY < 0) {
         scrollY = 0;
      }
      if(scrollY > maxScroll) {
         scrollY = maxScroll;
      }
   }
   
   public final void paint(Graphics g) {
      Game.background.fill(g);
      Game.background.paintOverlay(g);
      Game.paintBase(g);
      MenuPanel.getInstance().paint(g);
      // Drawing is moved to the view origin, clipped to the inner panel, then shifted up by the
      // current offset, so the rows below use content coordinates.
      g.translate(viewX, viewY);
      g.setClip(0, 0, MenuPanel.getInstance().width - 9, MenuPanel.getInstance().height - (MenuPanel.headerHeight + (Layout.padding << 1)));
      g.translate(0, -scrollOffset);
      
      // The highlight is hidden while a touch gesture counts as scrolling.
      if(!this.touchScrolling) {
         Game.panel.drawHighlight(g, 2 * Layout.scale, this.selectedIndex * BaseScreen.rowHeight + (this.expanded?this.mode * BaseScreen.rowHeight:0), MenuPanel.getInstance().width - 8 - 4 * Layout.scale, BaseScreen.rowHeight);
      }

      // itemY starts with the text centered vertically in the first row.
      int itemY = (BaseScreen.rowHeight - Layout.fontHeight) / 2;
      for(int i = 0; i < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]].length; ++i) {
         Game.font.drawString(g, GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i][0], 24 * Layout.scale, itemY, 0);
         MenuPanel.upArrow.drawFrame(0, 14 * Layout.scale, itemY + Layout.fontHeight / 2, 5, 3, g);
         itemY += BaseScreen.rowHeight;
         // The open group's entries are drawn right under its title, indented to 36 * scale with
         // the marker image at 24 * scale, which pushes the later titles down.
         if(this.expanded && this.selectedIndex == i) {
            for(int j = 1; j < GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i].length; ++j) {
               Game.font.drawString(g, GameMidlet.cityNames[OptionsScreen.getInstance().slotValues[4]][i][j], 36 * Layout.scale, itemY, 0);
               g.drawImage(this.arrowImage, 24 * Layout.scale, itemY + Layout.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
               itemY += BaseScreen.rowHeight;
            }
         }
      }
      super.paint(g);
   }
}
