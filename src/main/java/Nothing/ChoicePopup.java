package Nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Popup that shows a wrapped title and, when a target is given, a button row; keys 4 and 6 or side
 * touches cycle the choices, and the selected choice's action and index are copied into target.
 */
public final class ChoicePopup extends AbstractScreen {

	private Vector items;

	private String title = "";

	private Vector choices = new Vector();

	private int selected = 0;

	private int width, height;

	private int x, y;

	private boolean expanded = false;

	private int frame = 0;

	private int count = 0;

	private int lineHeight;

	private int contentOffset;

	private int upHold = 0;

	private int downHold = 0;

	public static FrameImage iconFont;

	private long timerStart = -1;

	private long timerLimit;

	private long lastTouch;

	private int labelWidth = 0;

	public ChoicePopup() {
		lineHeight = (Layout.lineHeight);
	}

	public final void open(String newTitle, MenuItem newTarget, Vector newChoices) {
		expanded = false;
		title = newTitle;
		target = newTarget;
		selected = 0;
		if (newChoices != null) {
			choices = newChoices;
			// Non-null choices must be non-empty and target non-null, or this line or the next
			// throws; the first choice is applied at once.
			MenuItem choiceItem = (MenuItem) choices.elementAt(selected);
			target.action = choiceItem.action;
			target.index = choiceItem.index;
			labelWidth = 0;
			for (int i = 0; i < newChoices.size(); i++) {
				MenuItem choice = (MenuItem) newChoices.elementAt(i);
				// Reads width before layout() below recomputes it, so the width / 3 extra comes
				// from the previous layout (0 on first open).
				if (Nothing.main.GameCanvas.bonusEnabled.measureText(choice.text) > labelWidth) {
					labelWidth = Nothing.main.GameCanvas.bonusEnabled.measureText(choice.text)
							+ ((Nothing.main.GameCanvas.fallbackTile) ? width / 3 : 0);
				}
			}
		} else {
			// The vector from an earlier open is kept, not copied, so this empties the caller's
			// vector.
			choices.removeAllElements();
		}
		count = choices.size();
		frame = 0;
		timerStart = -1;
		layout();
	}

	public final void startTimer(int newLimit) {
		timerLimit = 20;
		// Counts in tenths of a second; with a limit of 20, update sets backdrop[5] once more than
		// 2 seconds have passed.
		timerStart = System.currentTimeMillis() / (100);
	}

	public final void layout() {
		// Width steps by screen size: 240 gives 160, 176 gives 136, 128 gives 118.
		width = Nothing.main.GameCanvas.topEffects - 80;
		if (Nothing.main.GameCanvas.topEffects < 200) {
			width = Nothing.main.GameCanvas.topEffects - 40;
			if (Nothing.main.GameCanvas.topEffects <= 128) {
				width = Nothing.main.GameCanvas.topEffects - 10;
			}
		}
		items = Nothing.main.GameCanvas.bfsParent.wrapText(title, width - 16);
		// Text lines plus 20; the button row adds ButtonBar.height + 15 * scale, and the result
		// never drops below three button heights plus (scale - 1) * 15.
		height = items.size() * lineHeight + 20;
		contentOffset = 0;
		if (target != null) {
			height += ButtonBar.height + 15 * Layout.scale;
			contentOffset += ButtonBar.height + 15 * Layout.scale;
		}
		if (height < ButtonBar.height * 3 + (Layout.scale - 1) * 15) {
			height = ButtonBar.height * 3 + (Layout.scale - 1) * 15;
		}
		x = Nothing.main.GameCanvas.templates - width / 2;
		// Bottom edge sits 10 px above particles - touchOriginY.
		y = Nothing.main.GameCanvas.particles - Nothing.main.GameCanvas.touchOriginY - height - 10;
	}

	public final void setExpanded(boolean newExpand) {
		expanded = newExpand;
		// Rebuilt from the text lines alone; contentOffset is only reset by layout(), so each
		// expanding call adds to it.
		height = items.size() * lineHeight + 20;
		if (expanded) {
			height += 25 * Layout.scale + 4;
			contentOffset += 25 * Layout.scale + 4;
		}
		int minHeight = ButtonBar.height * 3 + (Layout.scale - 1) * 15;
		if (height < minHeight) {
			height = minHeight;
		}
		y = Nothing.main.GameCanvas.particles - Nothing.main.GameCanvas.touchOriginY - height - 10;
		// Restarts the idle count that update compares against 30 ticks.
		lastTouch = Nothing.main.GameCanvas.getTicks();
	}

	public final void paint(Graphics g) {
		Nothing.main.GameCanvas.drawForeground(g);
		Nothing.main.GameCanvas.skin.drawPanel(g, x, y, width, height, MenuPanel.colors[0],
				MenuPanel.colors[1], 0);
		if (target != null) {
			MenuPanel.fillBox(x + 1, y + height
					- (ButtonBar.height + 15 * Layout.scale - 4), width - 2, ButtonBar.height, 0xecfbe9,
					g);
		}
		if (expanded) {
			// Animated icon (frames 0 to 7) centred in the space below the text block.
			iconFont.drawFrame(frame, x + width / 2, y + 4
					+ (height - contentOffset) / 2 + items.size()
					* (Layout.lineHeight) / 2
					+ ((height - (4 + (height - contentOffset) / 2 + items
							.size()
							* (Layout.lineHeight) / 2)) / 2), 0, 3, g);
		}
		if (count > 0) {
			MenuItem choiceItem = (MenuItem) choices.elementAt(selected);
			Nothing.main.GameCanvas.bonusEnabled.drawString(g, choiceItem.text, Nothing.main.GameCanvas.templates, y
					+ height
					- (ButtonBar.height + 15 * Layout.scale - 4)
					+ (ButtonBar.height / 2)
					- (Layout.fontHeight / 2), 2);
			if (count > 1) {
				Nothing.main.GameCanvas.skin.drawArrows(g, Nothing.main.GameCanvas.templates - (labelWidth) / 2
						- 11,
						((Nothing.main.GameCanvas.cellOffsetX != 2) ? (Layout.fontHeight / 2)
								: 0)
								+ y
								+ height
								- (ButtonBar.height + 15 * Layout.scale - 4)
								+ (ButtonBar.height / 2)
								+ 1
								+ ((Nothing.main.GameCanvas.cellOffsetX == 1) ? -7 : 0)
								+ ((Nothing.main.GameCanvas.cellOffsetX == 0) ? -3 : 0),
						17 + (labelWidth), upHold / 3, downHold / 3);
			}
		} else if (target != null) {
			Nothing.main.GameCanvas.bonusEnabled.drawString(g, ((MenuItem) target).text, Nothing.main.GameCanvas.templates, y
					+ height
					- (ButtonBar.height + 15 * Layout.scale - 4)
					+ (ButtonBar.height / 2)
					- (Layout.fontHeight / 2), 2);
		}
		for (int i = 0; i < items.size(); i++) {
			// Lines are centred vertically within the area above contentOffset.
			Nothing.main.GameCanvas.bfsParent.drawString(g, (String) items.elementAt(i),
					Nothing.main.GameCanvas.templates, y + 4
							+ (height - contentOffset) / 2 - items.size()
							* (Layout.lineHeight) / 2 + i * (Layout.lineHeight),
					2);
		}
	}

	public final void handleCommand(int id) {
		switch (id) {
		// -1 collapses and clears wanderers, -2 confirms exit, anything else is forwarded.
		case -1:
			expanded = false;
			Nothing.main.GameCanvas.wanderers = null;
			break;
		case -2:
			CityMapScreen.getInstance().onConfirmExit();
			break;
		default:
			Nothing.main.GameCanvas.mapWidth.handleCommand(id);
		}
	}

	private void moveSelection(int direction) {
		if (count > 0) {
			selected += direction;
			// Wraps both ways: with 3 choices, moving back from 0 gives 2.
			if (selected < 0) {
				selected = count - 1;
			}
			if (selected >= count) {
				selected = 0;
			}
			MenuItem choiceItem = (MenuItem) choices.elementAt(selected);
			target.action = choiceItem.action;
			target.index = choiceItem.index;
		}
	}

	public final void update() {
		if (expanded) {
			frame++;
			if (frame >= 8) {
				frame = 0;
			}
			// lastTouch is not reset here, so once idle for over 30 ticks the joined text is shown
			// again on every update.
			if ((Nothing.main.GameCanvas.getTicks() - lastTouch) > 30) {
				String message = "";
				for (int i = 0; i < items.size(); i++) {
					message = message + ((String) items.elementAt(i)) + " ";
				}
				Nothing.main.GameCanvas.showMessage(message, -2);
			}
		}
		if (timerStart != -1) {
			if ((System.currentTimeMillis() / (100)) - timerStart > timerLimit) {
				Nothing.main.GameCanvas.backdrop[5] = true;
			}
		}
		// A press sets 5 and paint passes hold / 3, so the arrow stays highlighted for three
		// updates (5, 4, 3).
		if (upHold > 0) {
			upHold--;
		}
		if (downHold > 0) {
			downHold--;
		}
		// keys 4 and 6 cycle through the choices
		if (Nothing.main.GameCanvas.trySelectUnit(4)) {
			moveSelection(-1);
			upHold = 5;
		} else if (Nothing.main.GameCanvas.trySelectUnit(6)) {
			moveSelection(1);
			downHold = 5;
		}
		if (Nothing.main.GameCanvas.levelCodes) {
			int itemWidth = 0;
			if (choices != null && choices.size() > 0) {
				MenuItem choiceItem = (MenuItem) choices.elementAt(selected);
				itemWidth = Nothing.main.GameCanvas.bonusEnabled.measureText(choiceItem.text) + 20;
			} else {
				if (target != null) {
					itemWidth = Nothing.main.GameCanvas.bonusEnabled.measureText(((MenuItem) target).text) + 20;
				}
			}
			// Touch area is the label width plus 20, scaled.
			itemWidth = itemWidth * Layout.scale;
			// a touch on the label activates it, a touch beside it moves the selection
			if (target != null && Nothing.main.GameCanvas.isTouched(Nothing.main.GameCanvas.templates - itemWidth / 2,
					y + Nothing.main.GameCanvas.pathDir + height
							- (ButtonBar.height + 18 * Layout.scale - 4), itemWidth,
					ButtonBar.height)) {
				Nothing.main.GameCanvas.onButtonPress();
				// An action takes precedence over the command index.
				if (target.action != null) {
					target.action.run();
				} else {
					handleCommand(target.index);
				}
				Nothing.main.GameCanvas.levelCodes = false;
			} else if (Nothing.main.GameCanvas.isTouched(x + 1, y + height
					- (ButtonBar.height + 18 * Layout.scale - 4) + Nothing.main.GameCanvas.pathDir,
					width - 2, ButtonBar.height)) {
				int relX = 0;
				// Touches more than half the label width left of centre move back, right of it
				// move forward; nearer ones do nothing.
				if ((relX = Nothing.main.GameCanvas.templates - Nothing.main.GameCanvas.tileIndices) > itemWidth / 2) {
					moveSelection(-1);
					upHold = 5;
				} else if (relX < -itemWidth / 2) {
					moveSelection(1);
					downHold = 5;
				}
				Nothing.main.GameCanvas.levelCodes = false;
			}
		}
		super.update();
	}
}
