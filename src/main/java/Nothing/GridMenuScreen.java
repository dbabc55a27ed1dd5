/*
 * Shows a paged grid of MenuEntry cells, five per row, as an overlay that keeps updating and
 * painting the screen it was opened from. setPages installs the pages, titles and per-page
 * fallback entries, and resetPage sizes the rows and hands the layout to the shared
 * Game.scrollState. Key and pointer input move the cursor within a page or wrap to a neighbouring
 * page, and updateSelection turns the cursor into rightCommand. A detail popup steps a quantity
 * from 0 to 99 and shows the matching price. Much of the state is static, and show() and setPages
 * must run before update, handleInput or paint.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GridMenuScreen extends BaseScreen {
    /**
     * Created on the first getInstance call.
     */
    public static GridMenuScreen instance;

    /**
     * Set by setPages; titles[pageIndex] labels the panel, so it needs an entry for every page.
     */
    private static String[] titles;
    private static int pageCount;

    private static int gridX;
    public static int gridY;
    public static int panelWidth;
    private static int panelHeight;

    public static int cellSize;
    /**
     * 5 when the current page has a Vector, 1 when the page is null; set by resetPage.
     */
    private static int columns = 5;
    /**
     * Grid rows framed in paint: the item count divided by five and rounded up, lifted to at least
     * visibleRows.
     */
    private static int rowCount;
    /**
     * 5 for pages with three or more full rows when not compact, otherwise 2; two rows leave room
     * for the info lines under the grid.
     */
    private static int visibleRows = 5;

    private static int lineHeight;
    public static int pageIndex;

    public Vector[] itemPages;
    private Vector fallbackItems;

    private MenuEntry[] pageActions;

    /**
     * Index into the current page; its row is cursor / columns and its column cursor % columns.
     */
    public static int cursor = 0;

    public static boolean detailOpen = false;
    /**
     * Wraps within 0..99 in changeQuantity and multiplies the prices in refreshDetailText.
     */
    private static int quantity = 0;

    /**
     * 0 with five visible rows, -cellSize / 2 with two, which makes the clipped window half a cell
     * taller; e.g. cellSize 24 gives a window of 2 * 24 + 12 = 60 pixels.
     */
    static int scrollOffset = 0;
    /**
     * ScrollingText lines shown under a two-row grid or in the tooltip beside the cursor; emptied
     * by clearInfo.
     */
    private static Vector infoLines = new Vector();
    private static BaseScreen parentScreen;
    /**
     * Starts below the screen in show() and is halved toward zero by update().
     */
    private int slideOffset;
    /**
     * Frame of the last selection change; paint holds the tooltip back until a later frame.
     */
    private int openedTime;
    public boolean compact;
    /**
     * Raised by show() and every updateSelection call, lowered by clearInfo.
     */
    public static boolean refreshNeeded;

    private static int popupWidth;
    private static int detailBoxHeight;

    private static String detailText = "";

    /**
     * Set to 5 when a quantity step fires and counted down by handleInput while the popup is open;
     * drawPopup receives both.
     */
    private int leftHintTimer;
    private int rightHintTimer;
    /**
     * Set through setTouchScrolling.
     */
    private boolean selectionHidden;
    private int infoWidth;

    public static GridMenuScreen getInstance() {
        if (instance == null) {
           instance = new GridMenuScreen();
       }
        return instance;
    }

    public final void show() {
       // Read before super.show() so it holds the screen that was current when the menu opened;
       // goBack returns to it, and update, paint and runCommand forward to it.
       parentScreen = Game.currentScreen;
       slideOffset = Game.screenHeight + 50;
       openedTime = Game.frameCount;
       refreshNeeded = true;
       popupWidth = 86;
       // e.g. layoutMode 1 gives 86 + 40 = 126 pixels; refreshDetailText recomputes the width when
       // the popup opens.
       if (Game.layoutMode != 0) {
          popupWidth = 86 + 40 * Game.layoutMode;
       }

       super.show();
    }

    /**
     * Ids come from initButtons: 0 is back, 1 runs the action of the entry under the cursor. A
     * cursor past the page's items does nothing for id 1.
     */
    public final void onCommand(int command) {
        switch (command) {
            case 0:
                goBack();
                break;
            case 1:
                if (cursor < itemPages[pageIndex].size()) {
                    ((MenuEntry)itemPages[pageIndex].elementAt(cursor)).action.run();
                    updateSelection();
                }
            default:
                break;
        }
    }

    public final void runCommand(int action) {
       parentScreen.runCommand(action);
    }

    public final void goBack() {
       // Back first closes the detail popup; the next back releases the scroll state, leaves
       // compact mode and returns to the parent.
       if (detailOpen) {
          detailOpen = false;
       } else {
          ScrollState scroll = Game.scrollState;
          scroll.active = false;
          compact = false;
          parentScreen.show();
       }
    }

    public final void initButtons() {
       leftCommand = new MenuEntry(Strings.back, 0);
       rightCommand = new MenuEntry(Strings.select, 1);
    }

    public GridMenuScreen() {
        // With Layout.scale 1 and layoutMode 0, cellSize is 24, the panel is 24 * 5 + 13 + padding
        // wide and 24 * 6 + 10 + padding high, and detailBoxHeight is 25 + 40 + 0 = 65.
        infoWidth = 80 * Layout.scale;
       lineHeight = Layout.fontHeight + 2;
       cellSize = 24 * Layout.scale;
       if (Game.layoutMode == 1) {
          cellSize = 35;
       }

       panelWidth = cellSize * 5 + 11 + Layout.padding + 2;
       panelHeight = cellSize * 6 + 10 + Layout.padding;
       // layoutGrid reads cellSize and panelHeight, so it comes after both are set.
       layoutGrid();
       initButtons();
       detailBoxHeight = 25 * (2 - Layout.scale) + 40 * (Game.layoutMode + 1) + 10 * (Layout.scale - 1);
    }

    public static void layoutGrid() {
       // Centers the five-cell grid on Game.centerX and centers panelHeight within screenHeight
       // minus the menu header height.
       gridX = Game.centerX - cellSize * 5 / 2;
       gridY = (Game.screenHeight - MenuPanel.headerHeight) / 2 - panelHeight / 2;
    }

    public static int getQuantity() {
        return quantity;
    }

    public static void openDetail() {
       detailOpen = true;
       refreshDetailText();
    }

    public static boolean isDetailOpen() {
        return detailOpen;
    }

    public static void addInfoLine(String line) {
        if (line != null) {
           infoLines.addElement(new ScrollingText(line, Game.textFont.stringWidth(line)));
        }
    }

    public final void setPages(String[] pageTitles, Vector[] pages, Vector fallback) {
        // Restarts at the first page and closes any popup; pageActions is recreated empty, so
        // setPageAction must be called again after this.
        pageIndex = 0;
        itemPages = pages;
        pageActions = new MenuEntry[pages.length];
        fallbackItems = fallback;
        titles = pageTitles;
        pageCount = itemPages.length;
        detailOpen = false;
       MenuPanel panel = MenuPanel.getInstance();
       panel.setup(titles[pageIndex], panelWidth, panelHeight, pageCount);
        resetPage();
    }

    public final void resetPage() {
        cursor = 0;
       if (itemPages[pageIndex] != null) {
          // Full rows are counted first: 12 items give 2 full rows, so visibleRows becomes 2 and
          // the remainder of 2 raises rowCount to 3; 17 items give 3 full rows, five visible rows,
          // and a rowCount of 4 lifted to 5.
          rowCount = itemPages[pageIndex].size() / 5;
          if (rowCount >= 3 && !compact) {
             visibleRows = 5;
          } else {
             visibleRows = 2;
          }

          if (itemPages[pageIndex].size() % 5 != 0) {
             ++rowCount;
          }

          if (rowCount < visibleRows) {
             rowCount = visibleRows;
          }
       }

       int rows = 1;
       // A null page is drawn from its fallback entry as one cell, so it gets one column and an
       // item count of 1 for the scroll state.
       if (itemPages[pageIndex] == null) {
          columns = 1;
       } else {
          rows = itemPages[pageIndex].size();
          columns = 5;
       }

       scrollOffset = -cellSize / 2;
       if (visibleRows > 2) {
          scrollOffset = 0;
       }

       ScrollState scroll = Game.scrollState;
       MenuPanel panel = MenuPanel.getInstance();
       // Passes the grid's screen origin inside the panel, the cell size twice, the 5-cell width
       // with rowCount rows of content, the same width with the clipped window height, and the
       // item count.
       scroll.setLayout(gridX + 5, panel.y + MenuPanel.headerHeight + Layout.padding, cellSize, cellSize, cellSize * 5, cellSize * rowCount, cellSize * 5, visibleRows * cellSize - scrollOffset, rows);
        // Runs after the cursor reset so rightCommand matches cell 0 of the new page.
        updateSelection();
       panel = MenuPanel.getInstance();
       panel.setLabel(titles[pageIndex], pageIndex);
    }

    public final void update() {
       // The parent keeps animating beneath the overlay.
       parentScreen.update();
       // ease the slide-in offset toward zero
       if (slideOffset != 0) {
          // The arithmetic shift halves toward minus infinity: 370 becomes 185, then 92, 46, 23,
          // 11, 5, 2, 1 and 0.
          slideOffset += -slideOffset >> 1;
       }

       // A value of -1 would stay put, because 1 >> 1 is 0, so it is set to zero here.
       if (slideOffset == -1) {
          slideOffset = 0;
       }

       // Every entry of the current page gets onPress once per frame.
       if (itemPages[pageIndex] != null) {
          int size = itemPages[pageIndex].size();

          for (int i = 0; i < size; ++i) {
             ((MenuEntry)itemPages[pageIndex].elementAt(i)).onPress();
          }
       }

       // centerCommand follows the page; pages without an action set through setPageAction clear it.
       if (pageActions[pageIndex] != null) {
          centerCommand = pageActions[pageIndex];
       } else {
          centerCommand = null;
       }

    }

    public final void setPageAction(MenuEntry entry, int page) {
        pageActions[page] = entry;
    }

    public final void handleInput() {
       if (detailOpen) {
          // While the popup is open, keys 4 and 6 step the quantity down and up and the grid
          // cursor does not move.
          if (Game.isKeyPressed(4)) {
             this.changeQuantity(-1);
             leftHintTimer = 5;
          } else if (Game.isKeyPressed(6)) {
             this.changeQuantity(1);
             rightHintTimer = 5;
          }

          // Presses above the bottom margin are consumed so super.handleInput() does not act on
          // them; the strip of height bottomMargin still receives them.
          if (Game.hitTest(0, 0, Game.screenWidth, Game.screenHeight - BaseScreen.bottomMargin)) {
             Game.pointerPressed = false;
          }

          if (Game.pointerReleased) {
             // locate the quantity arrows of the detail popup
             int popupX = cursor % columns * cellSize;
             int popupY = 0 + cursor / columns * cellSize;
             popupY += cellSize;
             // The popup is centered on the cell; if that crosses the left or right screen edge,
             // popupX shifts so the popup starts at 0 or ends at screenWidth.
             if (popupX + cellSize / 2 - popupWidth / 2 + gridX + 5 < 0) {
                popupX = -cellSize / 2 + popupWidth / 2 - gridX - 5;
             } else if (popupX + cellSize / 2 - popupWidth / 2 + popupWidth > Game.screenWidth) {
                popupX = Game.screenWidth - popupWidth - cellSize / 2 + popupWidth / 2;
             }

             popupX += gridX;
             popupY += gridY + MenuPanel.headerHeight + Layout.padding;
             // A quarter of the inner popup height; e.g. detailBoxHeight 65 with padding 2 gives
             // 61 / 4 = 15.
             int rowStep = (detailBoxHeight - (Layout.padding << 1)) / 4;
             popupY += Layout.padding + 8;
             // Left edge of the decreasing hit box; the increasing box has the same size and sits
             // 35 * (layoutMode + 1) pixels to its right.
             int arrowX = popupX + cellSize / 2 - 35 * (Game.layoutMode + 1) / 2 - 2 - 10 - 10 * Layout.scale;
             int arrowY = popupY + rowStep / 2 + rowStep - 15 * Layout.scale;
             if (Game.hitTest(arrowX, arrowY, 20 + 20 * Layout.scale, 30 * Layout.scale)) {
                this.changeQuantity(-1);
                leftHintTimer = 5;
             } else if (Game.hitTest(arrowX + 35 * (Game.layoutMode + 1), arrowY, 20 + 20 * Layout.scale, 30 * Layout.scale)) {
                this.changeQuantity(1);
                rightHintTimer = 5;
             }
          }

          // The timers tick down once per handleInput call, so a hint lasts five calls.
          if (leftHintTimer > 0) {
             --leftHintTimer;
          }

          if (rightHintTimer > 0) {
             --rightHintTimer;
          }
       } else {
          if (Game.isKeyPressed(2)) {
             // Key 2 moves up one row, but not from the first row or on an empty or null page.
             if (itemPages[pageIndex] != null && itemPages[pageIndex].size() > 0 && cursor / columns > 0) {
                cursor -= columns;
             }

             // Tells the shared scroll state the cursor after each vertical move.
             Game.scrollState.setSelection(cursor);
             this.updateSelection();
          } else if (Game.isKeyPressed(4)) {
             // Key 4 steps left within a row; from the first column, or on a one-column page, it
             // switches to the previous page.
             if (cursor % columns != 0 && columns != 1) {
                --cursor;
             } else {
                this.changePage(-1);
             }

             this.updateSelection();
          } else if (Game.isKeyPressed(6)) {
             // Key 6 steps right; from the last column (4) it switches to the next page.
             if (cursor % columns != 4 && columns != 1) {
                ++cursor;
             } else {
                this.changePage(1);
             }

             this.updateSelection();
          } else if (Game.isKeyPressed(8)) {
             // rowCount includes padding rows, so the cursor can land past the items: with 17
             // items and rowCount 5, cursor 15 moves to 20 and updateSelection uses the page's
             // fallback entry.
             if (columns == 5 && cursor / 5 + 1 < rowCount) {
                cursor += columns;
             }

             Game.scrollState.setSelection(cursor);
             this.updateSelection();
          }

          if (Game.pointerPressed) {
             // findHit reports a page step from a hit on the MenuPanel; a nonzero step changes
             // page and consumes the press.
             int pageStep = MenuPanel.getInstance().findHit();
             if (pageStep != 0) {
                this.changePage(pageStep);
                Game.pointerPressed = false;
             }
          }
       }

       super.handleInput();
    }

    private void changeQuantity(int delta) {
       // Wraps: 0 - 1 becomes 99 and 99 + 1 becomes 0.
       quantity += delta;
       if (quantity < 0) {
          quantity = 99;
       }

       if (quantity > 99) {
          quantity = 0;
       }

        // The price text is rebuilt so the popup shows the new total.
        updateSelection();
        refreshDetailText();
    }

    public final void setMode(int mode, boolean doAction) {
        // Ignored while the popup is open. Picking the cell that is already selected, with
        // doAction set and the pointer not yet released, runs rightCommand's action before the
        // cursor is set.
        if (detailOpen) {
            return;
        }
       if (!Game.pointerReleased && cursor == mode && rightCommand != null && doAction) {
            rightCommand.action.run();
        }
        cursor = mode;
        updateSelection();
    }

    /**
     * cursor must index goodsDefinitions on page 1 and treeInfos on other pages. Both values scale with
     * the current quantity.
     */
    private static void refreshDetailText() {
       DrawableItem item;
       if (pageIndex == 1) {
          item = (DrawableItem)FarmAvatarData.goodsDefinitions.elementAt(cursor);
          // Example: coinPrice 5 and goldPrice 2 with quantity 3 give 15 and 6; quantity 0 gives
          // zero prices.
          detailText = Game.formatPrice(item.coinPrice * quantity, item.goldPrice * quantity, true);
       } else {
          detailText = Game.formatPrice(FarmAvatarData.treeInfos[cursor].prices[0] * quantity, FarmAvatarData.treeInfos[cursor].prices[1] * quantity, true);
       }

       // Text width plus 16 and 30 per layoutMode, at least 86 * Layout.scale; a nonzero
       // layoutMode then replaces it with the fixed 86 + 40 * layoutMode that show() uses.
       popupWidth = Game.textFont.stringWidth(detailText) + 16 + 30 * Game.layoutMode;
       if (popupWidth < 86 * Layout.scale) {
          popupWidth = 86 * Layout.scale;
       }

       if (Game.layoutMode != 0) {
          popupWidth = 86 + 40 * Game.layoutMode;
       }

    }

    public final void changePage(int delta) {
        pageIndex += delta;
       // Wraps one step either way: with 3 pages, index 2 + 1 becomes 0 and 0 - 1 becomes 2;
       // resetPage then puts the cursor on cell 0.
       if (pageIndex == pageCount) {
          pageIndex = 0;
       }

       if (pageIndex < 0) {
          pageIndex = pageCount - 1;
       }

        resetPage();
    }

    /**
     * A cursor past the page's items selects that page's fallback entry. A null fallback entry
     * leaves rightCommand unchanged, and no usable fallback clears it.
     */
    public final void updateSelection() {
       if (itemPages[pageIndex] != null && cursor < itemPages[pageIndex].size()) {
          rightCommand = (MenuEntry)itemPages[pageIndex].elementAt(cursor);
       } else if (fallbackItems != null && pageIndex < fallbackItems.size()) {
          MenuEntry entry = (MenuEntry)fallbackItems.elementAt(pageIndex);
          if (entry != null) {
             rightCommand = entry;
          }
       } else {
          rightCommand = null;
       }

       // Restamping openedTime holds the tooltip back for a frame after each move.
       refreshNeeded = true;
       openedTime = Game.frameCount;
    }

    public static void clearInfo() {
       // Empties the info lines and lowers refreshNeeded; an open popup gets its price text
       // rebuilt.
       refreshNeeded = false;
       infoLines.removeAllElements();
       if (detailOpen) {
          refreshDetailText();
       }

    }

    public final void setTouchScrolling(boolean scrolling) {
        selectionHidden = scrolling;
    }

    public final void paint(Graphics g) {
       // Painted back to front: the parent, the status bar, the panel, the grid content, the base
       // screen's layer, and the status bar again on top.
       parentScreen.paintOverlay(g);
        Game.drawStatusBar(g);
       MenuPanel.getInstance().paint(g);
        g.setColor(0);
       // The origin moves to the panel's content area below its header and padding.
       g.translate(gridX, MenuPanel.getInstance().y + MenuPanel.headerHeight + Layout.padding);
       if (itemPages[pageIndex] != null) {
          // The clip is the visible window; the following translate shifts the content up by the
          // shared scroll position.
          g.setClip(0, 0, columns * cellSize, visibleRows * cellSize - scrollOffset);
          g.translate(0, -ScrollState.scrollOffset);

          for (int i = 0; i < rowCount * 5; ++i) {
             // Frames are drawn for all rowCount rows, including empty padding rows.
             MenuPanel.drawFrame(g, cellSize * (i % 5), cellSize * (i / 5), cellSize, cellSize);
          }

          // While a drag scrolls the grid (selectionHidden) the cursor fill is not drawn.
          if (!selectionHidden) {
             MenuPanel.fillBox(3 + cursor % columns * cellSize, cursor / columns * cellSize + 3, cellSize - 5, cellSize - 5, 2293623, g);
          }

          int size = itemPages[pageIndex].size();
          // only the rows inside the scrolled window are painted
          int first = ScrollState.scrollOffset / cellSize * 5;
          if (first < 0) {
             first = 0;
          }

          int last = ScrollState.scrollOffset / cellSize * 5 + (visibleRows + 1) * 5;
          if (last > itemPages[pageIndex].size()) {
             last = itemPages[pageIndex].size();
          }

          for (int i = first; i < last && i < size; ++i) {
             ((MenuEntry)itemPages[pageIndex].elementAt(i)).paint(g, cellSize * (i % 5), cellSize * (i / 5));
          }

          // Undoes the scroll and moves down by -scrollOffset, e.g. 12 pixels with two rows and
          // cellSize 24, so the text below sits under the enlarged window.
          g.translate(0, ScrollState.scrollOffset - scrollOffset);
          g.setClip(0, 0, panelWidth - 9, panelHeight);
          if (visibleRows == 2) {
             if (infoLines != null && cursor < itemPages[pageIndex].size()) {
                for (int line = 0; line < infoLines.size(); ++line) {
                   ScrollingText text = (ScrollingText)infoLines.elementAt(line);
                   int shift = 0;
                   // Lines whose duration exceeds panelWidth + 5 are advanced and drawn shifted
                   // left by scrollX once it is non-negative.
                   if (text.duration > panelWidth + 5) {
                      text.advanceScroll(panelWidth + 5);
                      if (text.scrollX >= 0) {
                         shift = text.scrollX;
                      }
                   }

                   Game.textFont.drawString(g, text.text, 2 - shift, visibleRows * cellSize + line * lineHeight, 0);
                }
             }
          } else if (Game.frameCount - openedTime >= 1 && !detailOpen && infoLines != null && cursor < itemPages[pageIndex].size()) {
             // Centered on the cursor cell horizontally and placed one row below it, with the
             // scroll position taken out.
             int boxX = -infoWidth / 2 + cellSize / 2 + cursor % columns * cellSize;
             int boxY = (cursor / columns + 1) * cellSize - ScrollState.scrollOffset + 5;
             int doublePadding = Layout.padding << 1;
             int boxHeight = infoLines.size() * Layout.fontHeight + doublePadding + 8;
             // A box that would pass the screen bottom flips above the cell; e.g. boxHeight 40 and
             // cellSize 24 move it up 74 pixels. It is then kept inside the top, left and right
             // screen edges.
             if (boxY + boxHeight + gridY + 12 > Game.screenHeight) {
                boxY -= boxHeight + cellSize + 10;
             }

             if (boxY + gridY < 0) {
                boxY = -gridY;
             }

             if (boxX + gridX + 5 + infoWidth > Game.screenWidth) {
                boxX = Game.screenWidth - (gridX + 5 + infoWidth);
             } else if (boxX + gridX < 0) {
                boxX = -gridX;
             }

             g.setClip(boxX, boxY, infoWidth, boxHeight * Layout.scale);
             Game.panel.drawPanel(g, boxX, boxY, infoWidth, boxHeight, MenuPanel.colors[2], MenuPanel.colors[3], 1);
             int textX = boxX + Layout.padding;
             int textY = boxY + (Layout.padding - Layout.fontHeight / 2);

             for (int line = 0; line < infoLines.size(); ++line) {
                ScrollingText text = (ScrollingText)infoLines.elementAt(line);
                int shift = 0;
                if (text.duration > infoWidth + 5) {
                   text.advanceScroll(infoWidth);
                   if (text.scrollX >= 0) {
                      shift = text.scrollX;
                   }
                }

                Game.textFont.drawString(g, text.text, textX - shift, textY + 5 + line * lineHeight, 0);
             }
          }

          if (detailOpen) {
             // Drawn last so the popup covers the grid and the tooltip.
             Game.panel.drawPopup(g, cursor, columns, cellSize, popupWidth, gridX, detailBoxHeight, pageIndex, quantity, detailText, leftHintTimer, rightHintTimer);
          }
       } else {
          // A null page shows only its fallback entry, so fallbackItems needs an entry at
          // pageIndex here.
          g.setClip(-5, 0, panelWidth - 10, panelHeight);
          ((MenuEntry)fallbackItems.elementAt(pageIndex)).paint(g, 0, 0);
       }

       super.paint(g);
        Game.drawStatusBar(g);
    }
 }
