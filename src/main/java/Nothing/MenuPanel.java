/*
 * Lays out a horizontal strip of entries in a centred panel: entries before the selected one sit
 * in rowHeight-wide cells on the left, the selected one shows its label in a labelWidth-wide cell,
 * and later entries continue to the right. setup and setLabel fix labelWidth and from it
 * visibleRows, while scrollTop keeps the selected entry inside that window. findHit and paint both
 * work from these values. values and times hold per-entry numbers passed to the drawing code.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel {

	public static FrameImage upArrow;

	public static FrameImage sideArrow;

	public static MenuPanel instance;

	public static int[] colors;

	public int width, height;

	public int x, y;

	private int capacity;

	private int labelWidth;

	public int rowHeight = 10;

	public int selected;

	private int scrollTop = 0;

	private int visibleRows;

	public int[] values;

	public int[] times;

	private String label;

	public static byte headerHeight;

	public static MenuPanel getInstance() {
		if (instance == null) {
			instance = new MenuPanel();
		}
		return instance;
	}

	public MenuPanel() {
		// Static, so every construction resets it to twice the font height.
		headerHeight = (byte) (Layout.fontHeight << 1);
		if (Nothing.main.Game.touchInput != null && Nothing.main.Game.touchMode) {
			rowHeight = 17;
		} else {
			rowHeight = 10;
		}
		if (Nothing.main.Game.layoutMode != 0) {
			// Scaled by layoutMode + 1: 10 with layoutMode 2 gives 30.
			rowHeight = rowHeight * (Nothing.main.Game.layoutMode + 1);
		}
	}

	public final void setup(String newLabel, int newWidth, int newHeight, int newCapacity) {
		width = newWidth;
		height = newHeight;
		capacity = newCapacity;
		if (newLabel != null) {
			this.label = newLabel;
			if (Nothing.main.Game.font.stringWidth(this.label) > this.width / 2 && this.label.length() > 10) {
				// A label wider than half the panel is cut to its first 10 characters.
				this.label = this.label.substring(0, 10);
			}
			this.labelWidth = Nothing.main.Game.font
					.stringWidth(this.label)
					+ 10
					+ ((Nothing.main.Game.layoutMode != 0) ? (35 * Nothing.main.Game.layoutMode)
							: 0);
		}
		// A null label keeps the previous labelWidth; in both cases it is at least 40.
		if (labelWidth < 40) {
			labelWidth = 40;
		}
		updatePosition();
		selected = 0;
		values = new int[capacity];
		times = new int[capacity];
		// Example: width 200, labelWidth 60 and rowHeight 10 give 14 visible entries.
		visibleRows = (width - labelWidth) / rowHeight;
		scrollTop = 0;
	}

	public final void updatePosition() {
		x = Nothing.main.Game.centerX - width / 2;
		y = (Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight) / 2 - height / 2;
	}

	public final void setValue(int newValue, int index) {
		// The selected entry is never changed here; any other entry gets the value and a new time
		// from GameUtil.nextRandom(20).
		if (index != selected) {
			values[index] = newValue;
			times[index] = GameUtil.nextRandom(20);
		}
	}

	public final void setLabel(String newLabel, int newSelected) {
		if (values != null && newSelected < values.length) {
			values[newSelected] = 0;
		}
		label = newLabel;
		int labelSize = 0;
		// labelWidth only grows, and visibleRows is recalculated only when it does.
		if ((labelSize = Nothing.main.Game.font.stringWidth(label) + 10) > labelWidth) {
			labelWidth = labelSize;
			visibleRows = (width - labelWidth) / rowHeight;
		}
		selected = newSelected;
		// Scrolls so the selected entry becomes the last visible one when past the window, or the
		// first when before it: visibleRows 14 and selected 20 give scrollTop 7.
		if (selected >= visibleRows && visibleRows > 0) {
			scrollTop = selected - (visibleRows - 1);
		}
		if (selected < scrollTop) {
			scrollTop = selected;
		}
	}

	public final void setCapacity(int newCapacity) {
		// Leaves selected and scrollTop unchanged.
		values = new int[newCapacity];
		times = new int[newCapacity];
		capacity = newCapacity;
	}

	// returns the offset from the selected entry of the touched entry, or 0
	public final int findHit() {
		if (Nothing.main.Game.pointerPressed) {
			int i = 0;
			int btnX = 0;
			// Returns a negative offset for entries left of the selected one.
			for (i = selected - 1; i >= scrollTop; i--) {
				btnX = 3 + (i - scrollTop) * rowHeight;
				if (Nothing.main.Game.hitTest(x + btnX, y + 3 + Nothing.main.Game.touchOffsetY, rowHeight, headerHeight)) {
					return i - selected;
				}
			}
			int maxRight = capacity;
			// Example: capacity 20, visibleRows 14 and scrollTop 3 check right-hand entries up to
			// index 16.
			if (maxRight >= visibleRows) {
				maxRight = visibleRows + scrollTop;
			}
			for (i = selected + 1; i < maxRight; i++) {
				// Shifted right by the extra width of the selected label cell.
				btnX = 3 + (i - scrollTop) * rowHeight + (labelWidth - rowHeight);
				if (Nothing.main.Game.hitTest(x + btnX, y + 3 + Nothing.main.Game.touchOffsetY, rowHeight, headerHeight)) {
					return i - selected;
				}
			}
		}
		return 0;
	}

	public final void paint(Graphics g) {
		Nothing.main.Game.panel.drawPanelFull(g, x, y, height, width, selected, scrollTop, rowHeight, labelWidth,
				headerHeight, capacity, visibleRows, times, values, label);
		Nothing.main.Game.resetGraphics(g);
	}

	public static void drawFrame(Graphics g, int x, int y, int w, int h) {
		fillBox(x, y, w, h, colors[0], g);
		g.setColor(colors[2]);
		g.drawRect(x, y, w, h);
		g.setColor(Nothing.main.Game.HIGHLIGHT);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(Nothing.main.Game.PANEL_BORDER);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
	}

	public static void fillBox(int x, int y, int w, int h, int c, Graphics g) {
		g.setColor(c);
		g.fillRect(x, y, w, h);
	}
}
