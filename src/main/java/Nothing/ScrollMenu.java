package Nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import Nothing.main.Game;

/**
 * Menu shown in one of two forms: a horizontal carousel when visible is true, or a vertical list
 * when it is false. In the carousel, itemHeight is used as the width of each cell.
 */
public final class ScrollMenu extends Layout {
	/** True while the menu is open */
	public boolean active;

	/** Panel bounds */
	public int x, y, width, height;

	public static FrameImage slotIcons;

	/** True when the horizontal carousel form is rendered */
	public boolean visible = false;

	/** Row size and the animated top of the vertical list */
	private int itemHeight = 0, listY;
	public static Action listener;

	/** Scroll position and deltas for animation */
	private int scrollPos, scrollFraction, scrollSpeed, scrollDelta;

	/** Scroll range: maxScroll = contentHeight - viewHeight */
	private int maxScroll, contentSize;
	private int offsetY;

	/** Selected item and total number of items in the current scroll menu */
	private int selectedIndex, itemCount = 0;

	/** The list items */
	private Vector items;
	private static MenuEntry cachedItem;

	public ScrollMenu() {
		initCommands();
	}

	/**
	 * Command 0 runs the selected item. Command 1 closes the menu and then calls listener, if one
	 * is set.
	 */
	public final void onCommand(final int cmd) {
		switch (cmd) {
			case 0: // select curent
				activateSelected();
				break;
			case 1: // cancel selection
				visible = false;
				active = false;
				if (listener != null)
					listener.run();
				break;
		}
	}

	public final void initCommands() {
		leftCommand = new MenuEntry(Strings.select, 0);
		rightCommand = new MenuEntry(Strings.cancelLabel, 1);
	}

	/** Switches to horizontal carousel layout for N items */
	public final void show(final Vector entries, final int centerX, final int cellWidth, final int cellHeight) {
		// An empty vector leaves the menu closed and its previous state untouched.
		if (entries.size() == 0)
			return;

		itemCount = entries.size();
		offsetY = Game.screenHeight;
		visible = true;
		active = true;
		// Width is the cells plus padding on both sides plus a 4 px frame, for example 5 * 32 + 2
		// * 4 + 4 = 172. It is capped at the screen width.
		width = itemCount * cellWidth + (padding << 1) + 4;
		if (width > Game.screenWidth)
			width = Game.screenWidth;
		// Centered on centerX, and only the left edge is held on screen.
		x = centerX - width / 2;
		height = cellHeight + (padding << 1) + 4;
		if (x < 0)
			x = 0;

		y = Game.viewBottom - Game.barHeight - height - (padding << 1);
		listY = y;

		itemHeight = cellHeight;
		items = entries;
		clampSelection();
		// Overflow of the cells past the inner width. For example 10 * 32 - (172 - 8 - 4) = 160.
		// It is 0 when everything fits.
		maxScroll = itemCount * itemHeight - (width - (padding << 1) - 4);
		if (maxScroll < 0)
			maxScroll = 0;

		contentSize = this.width;
		// The listener is cleared on every show, so a caller must set it after calling show.
		cachedItem = null;
		listener = null;
		iconIds = null;
	}

	/**
	 * Any out-of-range index, even one past the end, resets to the first item rather than the
	 * last.
	 */
	private void clampSelection() {
		if (selectedIndex < 0) selectedIndex = 0;
		if (selectedIndex >= itemCount) selectedIndex = 0;
	}

	/** Switches to vertical scrolling list with item icons on the left */
	public final void show(final Vector entries, final int centerX, final short[] icons) {
		// The list form clears iconIds, so the icons must be assigned after it. centerX is not
		// used.
		show(entries, 0);
		iconIds = icons;
		if (icons != null)
			width += itemHeight;
	}

	/** Optional icon ids drawn beside the items */
    private static short[] iconIds;
	/**
	 * The width fits the widest label plus 20 px, bounded to between a third of the screen and the
	 * screen minus 4. The height shows at most 5 rows.
	 */
	public final void show(final Vector items, final int alignment) {
		if (items.size() == 0) return;
		this.itemHeight = BaseScreen.rowHeight;
		iconIds = null;

		this.offsetY = Game.screenHeight;
		this.scrollBase = 0;
		this.items = items;
		this.itemCount = this.items.size();
		this.height = 0;
		this.width = 0;
		for (int i = 0; i < itemCount; i++) {
			final MenuEntry item = (MenuEntry) this.items.elementAt(i);
			final int ww = Game.font.stringWidth(item.label) + 20;
			if (ww > this.width)
				this.width = ww;

			this.height += itemHeight;
		} // end for items list

		// minimum width for even the smallest menus
		if (this.width < Game.screenWidth / 3)
			this.width = Game.screenWidth / 3;

		// maximum area allowed, small border
		if (this.width > Game.screenWidth - 4)
			this.width = Game.screenWidth - 4;
		this.height += 4; // frame padding

		if (alignment == 0) //  list on left
			x = 2 * (Game.layoutMode != 0 ? 2 : 1);
		else if (alignment == 1)// list on right
			x = Game.screenWidth - this.width - 2; // padding
		else
			// centered
			x = (Game.screenWidth >> 1) - (this.width >> 1); // middle

		// limit only if necessary
		if (this.itemCount > 5)
			this.height = BaseScreen.rowHeight * 5 + 4;

		// The list sits above the bottom bar. Screens under 200 px tall move it 10 px lower.
		this.y = Game.screenHeight - this.height - padding - Game.barHeight; // from bottom
		if (Game.screenHeight < 200)
			this.y += 10;

		this.listY = Game.screenHeight - this.itemHeight;
		active = true;
		visible = false;
		// Unlike the carousel, this form always starts at the first item.
		this.selectedIndex = 0;

		// Rows past the first five can be scrolled to. For example 8 rows of 20 px give 60.
		this.maxScroll = (this.itemCount - 5) * this.itemHeight;
		if (this.maxScroll < 0)
			this.maxScroll = 0;

		this.targetScroll = 0;
		this.scrollPos = 0;
		cachedItem = null;
		if (Game.dirty)
			Game.rebuildLayout();
		listener = null;
		contentSize = height;
	}

	/**
	 * The menu is closed before the action runs, so the action can open it again. Entries without
	 * an action send their index to the command handler.
	 */
	private void activateSelected() {
		visible = false;
		active = false;
		final MenuEntry item = (MenuEntry) this.items.elementAt(selectedIndex);
		if (item.action != null)
			item.action.run();
		else
			Game.currentScreen.runCommand(item.index);
	}

	/** Drag velocity and snap-to-item scroll logic */
	private int touchStartPos, anchorScroll = 0;
	private int scrollBase, targetScroll;
	private boolean dragging = false;
	private long touchStartTime, frameCounter, lastTapFrame = 0L;

	/** Handles key navigation and touch dragging, flicking and tapping */
	public final void handleInput() {
		int delta = 0;
		frameCounter++;

		if (Game.isKeyPressed(2) || Game.isKeyPressed(4)) {
			delta = -1;
			selectedIndex--;
			if (selectedIndex < 0)
				selectedIndex = itemCount - 1;
			// Key navigation sets touchScrolling to false, and paintList draws the selection highlight
			// only in that case.
			touchScrolling = false;
		} else if (Game.isKeyPressed(8) || Game.isKeyPressed(6)) {
			delta = 1;
			selectedIndex++;
			if (selectedIndex > itemCount - 1)
				selectedIndex = 0;
			touchScrolling = false;
		}

		// The touch area matches the panel drawn for the vertical list. Times are kept in 10 ms
		// units.
		if (Game.pointerPressed && Game.hitTest(x - 2, listY - 7 + Game.topOffset, width + 4, height + 15)) {
			Game.pointerPressed = false;
			anchorScroll = scrollPos;
			dragging = true;
			touchStartTime = System.currentTimeMillis() / 10L;
		}
		if (dragging) {
			int drag = Game.dragDeltaY();
			if (visible)
				drag = Game.dragDeltaX();
			final long elapsed = System.currentTimeMillis() / 10L - touchStartTime;

			if (Game.pointerDragged) {
				if (Game.frameCount % 3 == 0) {
					touchStartPos = Game.pointerY;
					lastTapFrame = frameCounter;
				}

				scrollSpeed = 0;
				int hit;
				// A movement under 20 * uiScale px counts as a tap, and the item under the pointer
				// becomes selected.
				if (Math.abs(drag) < 20 * scale) {
					if (!visible) {
						hit = (targetScroll + Game.pointerY - (listY
								+ Game.topOffset)) / itemHeight;
					} else {
						hit = (targetScroll + Game.pointerX - x)
								/ itemHeight;
					}
					selectedIndex = hit;
					clampSelection();
				}
				if (GameUtil.abs(drag) >= 20 * scale)
					touchScrolling = true;
				else if (elapsed > 10 && elapsed < 20)
					touchScrolling = false;
				

				// Past either end the content follows only a third of the drag, so it resists
				// being pulled.
				targetScroll = anchorScroll + drag;
				if (targetScroll < 0 || targetScroll > maxScroll)
					targetScroll = anchorScroll + drag / 3;
				scrollPos = targetScroll;
			}
			if (Game.pointerReleased
					&& Game.hitTest(x - 2, listY - 7 + Game.topOffset, width + 4, height + 15)) {
				final int swipe = touchStartPos - Game.pointerY;
				final int frames = (int) (frameCounter - lastTapFrame);

				// A flick needs more than 40 px within 10 frames while inside the range. The speed
				// is in tenths of a pixel per frame.
				if (GameUtil.abs(swipe) > 40 && frames < 10 && targetScroll > 0 && targetScroll < maxScroll) {
					scrollSpeed = swipe / frames * 10;
				}

				lastTapFrame = -1;

				// When the touch is released as a tap, the item under the pointer is activated.
				if (Math.abs(drag) < 20 * scale) {
					if (elapsed <= 10)
						touchScrolling = false;
					if (!touchScrolling) {
						final int pointerY = listY + Game.topOffset;
						int hit = (targetScroll + Game.pointerY - pointerY) / itemHeight;
						if (visible) {
							hit = (targetScroll + Game.pointerX - x) / itemHeight;
						}
						selectedIndex = hit;
						clampSelection();
						activateSelected();
					}
				}
			}
		}
		if (Game.pointerReleased)
			dragging = false;

		if (delta != 0) {
			// if selected item on the right side, pull the right side of the box to middle of screen
			// similary if selected item to the left, move the left edge to the middle screen
			targetScroll = selectedIndex * itemHeight - width / 2 + itemHeight / 2;
			if (targetScroll > maxScroll) {
				targetScroll = maxScroll;
			} else if (targetScroll < 0) {
				targetScroll = 0;
			}
		}

		super.handleInput();
	}

    /** Draws the carousel or the vertical list */
	public final void paint(final Graphics g) {
		g.translate(0, offsetY);
		if (visible) {
			Game.drawBackdrop(g);
			// the backdrop leaves screen coordinates: the slide-in offset again
			g.translate(0, offsetY);

			// draw panel
			Game.panel.drawPanel(g, x, y, width, height);

			g.translate(x + padding + 2, y + padding + 2);
			g.setClip(0, 0, width - (padding << 1) - 4, height - (padding << 1) - 4);
			g.translate(-scrollPos, 0);

			// Only the cells in view are painted. For example scrollPos 70, cell 32, width 172
			// paints items 2 through 8.
			int i = scrollPos / itemHeight; // determine the starting item
			if (i < 0)
				i = 0;
			int n = i + width / itemHeight + 2; // determine the last item
			if (n > itemCount)
				n = itemCount;

			if (!touchScrolling) // no line draw for touch scroll
				MenuPanel.drawFrame(g, selectedIndex * itemHeight, 0, itemHeight, itemHeight);
			// draw the visible items
			for (int j = i; j < n; j++) {

				final MenuEntry e = (MenuEntry) items.elementAt(j);
				e.paint(g, j * itemHeight + itemHeight / 2, itemHeight / 2);

			}
			// draw the currently selected item label
			if (selectedIndex >= 0 && selectedIndex < items.size()) {
				final MenuEntry item = (MenuEntry) items.elementAt(selectedIndex);
				// The clip is widened so the label can be drawn above the panel.
				g.setClip(scrollPos - 50, -100, scrollPos + Game.screenWidth + 100, height + 200);
				int txtX = selectedIndex * itemHeight + itemHeight / 2;
				if (itemCount * itemHeight + (padding << 1) + 10 > Game.screenWidth) { // keep the label on screen when the list is wider than the screen
					int lw = Game.labelFont.stringWidth(item.label) / 2;
					if (txtX - lw < scrollPos)
						txtX = scrollPos + lw;
					else if (txtX + lw > Game.screenWidth + scrollPos - 15)
						txtX = Game.screenWidth + scrollPos - lw - 15;
				}
				Game.labelFont.drawString(g, item.label, txtX, -Game.barHeight - padding - 6, 2);
			}
			Game.drawBackdrop(g);
		} else {
			// The translation is reset to the origin, so the slide-in offset does not move this
			// form.
			if (itemCount != 0) {
				// reverse Y offset
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				// draw backdrop
				Game.drawBackdrop(g);
				// draw panel
				Game.panel.drawPanel(g, x - 2, this.listY - 7, width + 4, this.height + 7 + 8);

				// set scroll area clip
				g.setClip(x, this.listY, width, height);
				// translate to list top
				g.translate(x + 3, this.listY + 1);

				// draw items
				g.translate(0, -this.scrollPos);
				int i, textOffsetY = (itemHeight - lineHeight) / 2;
				for (i = 0; i < itemCount; ++i) {
					// clear color
					g.setColor(0x000000);

					// draw highlight
					if (!touchScrolling && i == this.selectedIndex) {
						Game.panel.drawHighlight(g, 0, i * itemHeight, width - 6, itemHeight);
					}

					// draw icon
					short iconWidth = 0;
					// An id of -1, or one that lookup does not find, draws no icon. Otherwise the
					// icon's width moves the label to the right.
					if (iconIds != null && i < iconIds.length && iconIds[i] != -1
							&& ItemTable.lookup(iconIds[i]) != null) {
						iconWidth = ItemTable.lookup(iconIds[i]).width;
						ItemTable.drawIcon(g, iconIds[i], 3, i * itemHeight + textOffsetY + 1, 0);
					}

					// draw string
					Game.panel.drawText(g, ((MenuEntry) items.elementAt(i)).label,
					iconWidth + 5, i * itemHeight + textOffsetY, 0);
				}// next item
			}
		}
		super.paint(g);
	}

    /** Eases the slide-in offset, the scroll inertia and the list position */
	public final void update() {
		if (offsetY != 0) {
			// Halves the slide-in offset each frame, for example 320, 160, 80, ... 1, 0.
			offsetY += (-offsetY) >> 1;
		}
		// The arithmetic shift leaves -1 fixed at -1, since 1 >> 1 is 0, so -1 is set to 0 here.
		if (offsetY == -1) {
			offsetY = 0;
		}

		if (this.scrollSpeed != 0) {
			// Past either end the inertia loses a quarter of its speed per frame and moves at half
			// the normal rate.
			if (this.scrollPos < 0 || this.scrollPos > this.maxScroll) {
				this.scrollSpeed -= this.scrollSpeed / 4;// friction
				this.scrollPos += this.scrollSpeed / 20;
				if ((this.scrollSpeed / 10) <= 1) {
					this.scrollSpeed = 0;
				}
			}
			if (this.scrollPos < 0) {
				// Overscroll stops at half the content size beyond either edge. The target then
				// becomes that edge.
				if (this.scrollPos < -this.contentSize / 2) {
					this.scrollPos = -this.contentSize / 2;// limit
					this.targetScroll = 0;
					this.scrollSpeed = 0;
				}
			} else if (this.scrollPos > this.maxScroll) {
				if (this.scrollPos > this.maxScroll + this.contentSize / 2) {
					this.scrollPos = this.maxScroll + this.contentSize / 2;// limit
					this.targetScroll = this.maxScroll;
					this.scrollSpeed = 0;
				}
			} else {
				this.scrollPos += this.scrollSpeed / 10;
			}

			this.targetScroll = this.scrollPos;

			// Speed falls by a tenth each frame and stops once it is below 10.
			this.scrollSpeed -= this.scrollSpeed / 10;
			if ((this.scrollSpeed / 10) == 0)
				this.scrollSpeed = 0;
		} else {
			if (this.scrollPos < 0) {
				this.targetScroll = 0;
			} else if (this.scrollPos > this.maxScroll) {
				this.targetScroll = this.maxScroll;
			}
		}

		if (this.scrollPos != this.targetScroll) {
			// Moves a quarter of the remaining distance per frame, in 1/16 px steps. For example a
			// gap of 40 gives 160 / 16 = 10 px.
			this.scrollDelta = (this.targetScroll - this.scrollPos) << 2;
			// inertia
			this.scrollFraction += this.scrollDelta;
			this.scrollPos += this.scrollFraction >> 4;
			// Sub-pixel remainder is carried over to the next frame, so small gaps still close.
			this.scrollFraction &= 15; // (1111)8+4+2+1
		}

		if (this.listY > this.y) {
			int dm = (this.listY - this.y) >> 2;
			if (dm < 1)
				dm = 1;
			this.listY -= dm;
		} else
			this.listY = this.y;
	}
}
