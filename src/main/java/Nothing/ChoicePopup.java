/*
 * Shows a popup anchored above the soft-key bar, with wrapped text and an optional command button
 * whose label cycles through a list of choices. open stores the text, target command and choices,
 * then calls layout; paint, setExpanded and handleInput read the titleLines that layout builds, so
 * open must run first. Each selection change copies the chosen entry's action and index into the
 * shared centerCommand, which a touch on the label then runs. startTimer can auto-press fire after
 * a delay. setExpanded swaps the button room for a spinner, and after 30 idle ticks the text is
 * re-sent as a message.
 */
package Nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoicePopup extends AbstractScreen {

	private Vector titleLines;

	private String title = "";

	private Vector choices = new Vector();

	private int selected = 0;

	private int width, height;

	private int x, y;

	private boolean expanded = false;

	/**
	 * Spinner frame, cycling 0 to 7 while expanded.
	 */
	private int frame = 0;

	private int count = 0;

	private int lineHeight;

	/**
	 * Height reserved below the text for the button strip or spinner; the text is centred in the
	 * rest of the panel.
	 */
	private int contentOffset;

	/**
	 * Set to 5 on a move and decremented once per handleInput; paint passes the value divided by
	 * 3, so an arrow stays lit for three frames.
	 */
	private int upHold = 0;

	private int downHold = 0;

	public static FrameImage spinner;

	/**
	 * -1 means no timer is running.
	 */
	private long timerStart = -1;

	private long timerLimit;

	private long lastTouch;

	/**
	 * Widest choice label, padded by a third of the popup width in touch mode; paint uses it to
	 * space the arrows.
	 */
	private int labelWidth = 0;

	public ChoicePopup() {
		lineHeight = (Layout.lineHeight);
	}

	public final void open(String newTitle, MenuEntry newTarget, Vector newChoices) {
		expanded = false;
		title = newTitle;
		centerCommand = newTarget;
		selected = 0;
		if (newChoices != null) {
			choices = newChoices;
			// Reads element 0, so a non-null list must be non-empty and centerCommand must be
			// non-null.
			MenuEntry choiceItem = (MenuEntry) choices.elementAt(selected);
			centerCommand.action = choiceItem.action;
			centerCommand.index = choiceItem.index;
			labelWidth = 0;
			for (int i = 0; i < newChoices.size(); i++) {
				MenuEntry choice = (MenuEntry) newChoices.elementAt(i);
				if (Nothing.main.Game.font.stringWidth(choice.label) > labelWidth) {
					labelWidth = Nothing.main.Game.font.stringWidth(choice.label)
							+ ((Nothing.main.Game.touchMode) ? width / 3 : 0);
				}
			}
		} else {
			// choices still refers to the last list passed in, so this empties that same Vector.
			choices.removeAllElements();
		}
		count = choices.size();
		frame = 0;
		timerStart = -1;
		layout();
	}

	public final void startTimer(int newLimit) {
		timerLimit = newLimit;
		// Counts in tenths of a second; with a limit of 20, handleInput presses fire once more than
		// 2 seconds have passed.
		timerStart = System.currentTimeMillis() / (100);
	}

	public final void layout() {
		// Example: a 240 px screen gives 160, 176 gives 136 and 128 gives 118.
		width = Nothing.main.Game.screenWidth - 80;
		if (Nothing.main.Game.screenWidth < 200) {
			width = Nothing.main.Game.screenWidth - 40;
			if (Nothing.main.Game.screenWidth <= 128) {
				width = Nothing.main.Game.screenWidth - 10;
			}
		}
		titleLines = Nothing.main.Game.textFont.wrapText(title, width - 16);
		height = titleLines.size() * lineHeight + 20;
		contentOffset = 0;
		if (centerCommand != null) {
			height += ButtonBar.height + 15 * Layout.scale;
			contentOffset += ButtonBar.height + 15 * Layout.scale;
		}
		// Never shorter than three button heights plus 15 px for each scale step above 1.
		if (height < ButtonBar.height * 3 + (Layout.scale - 1) * 15) {
			height = ButtonBar.height * 3 + (Layout.scale - 1) * 15;
		}
		x = Nothing.main.Game.centerX - width / 2;
		// Bottom edge sits 10 px above the soft-key bar.
		y = Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - height - 10;
	}

	public final void setExpanded(boolean newExpand) {
		expanded = newExpand;
		// Rebuilt from the text lines alone, as contentOffset is.
		height = titleLines.size() * lineHeight + 20;
		contentOffset = 0;
		if (expanded) {
			height += 25 * Layout.scale + 4;
			contentOffset += 25 * Layout.scale + 4;
		}
		int minHeight = ButtonBar.height * 3 + (Layout.scale - 1) * 15;
		if (height < minHeight) {
			height = minHeight;
		}
		y = Nothing.main.Game.screenHeight - Nothing.main.Game.barHeight - height - 10;
		// Starts the idle time that handleInput compares against before turning the text into a
		// message.
		lastTouch = Nothing.main.Game.getTicks();
	}

	public final void paint(Graphics g) {
		Nothing.main.Game.resetGraphics(g);
		Nothing.main.Game.panel.drawPanel(g, x, y, width, height, MenuPanel.colors[0],
				MenuPanel.colors[1], 0);
		if (centerCommand != null) {
			MenuPanel.fillBox(x + 1, y + height
					- (ButtonBar.height + 15 * Layout.scale - 4), width - 2, ButtonBar.height, Nothing.main.Game.PANEL_FILL,
					g);
		}
		if (expanded) {
			// Centres the spinner between the bottom of the text block and the bottom edge of the
			// panel.
			spinner.drawFrame(frame, x + width / 2, y + 4
					+ (height - contentOffset) / 2 + titleLines.size()
					* (Layout.lineHeight) / 2
					+ ((height - (4 + (height - contentOffset) / 2 + titleLines
							.size()
							* (Layout.lineHeight) / 2)) / 2), 0, 3, g);
		}
		if (count > 0) {
			MenuEntry choiceItem = (MenuEntry) choices.elementAt(selected);
			Nothing.main.Game.font.drawString(g, choiceItem.label, Nothing.main.Game.centerX, y
					+ height
					- (ButtonBar.height + 15 * Layout.scale - 4)
					+ (ButtonBar.height / 2)
					- (Layout.fontHeight / 2), 2);
			if (count > 1) {
				// The arrows span the widest label plus 17 px, starting 11 px left of it; the
				// vertical nudge depends on layoutMode.
				Nothing.main.Game.panel.drawArrows(g, Nothing.main.Game.centerX - (labelWidth) / 2
						- 11,
						((Nothing.main.Game.layoutMode != 2) ? (Layout.fontHeight / 2)
								: 0)
								+ y
								+ height
								- (ButtonBar.height + 15 * Layout.scale - 4)
								+ (ButtonBar.height / 2)
								+ 1
								+ ((Nothing.main.Game.layoutMode == 1) ? -7 : 0)
								+ ((Nothing.main.Game.layoutMode == 0) ? -3 : 0),
						17 + (labelWidth), upHold / 3, downHold / 3);
			}
		} else if (centerCommand != null) {
			Nothing.main.Game.font.drawString(g, centerCommand.label, Nothing.main.Game.centerX, y
					+ height
					- (ButtonBar.height + 15 * Layout.scale - 4)
					+ (ButtonBar.height / 2)
					- (Layout.fontHeight / 2), 2);
		}
		for (int i = 0; i < titleLines.size(); i++) {
			// Centres the text block in height minus contentOffset: with height 100, contentOffset
			// 40, two lines and lineHeight 12, the lines start at y+22 and y+34.
			Nothing.main.Game.textFont.drawString(g, (String) titleLines.elementAt(i),
					Nothing.main.Game.centerX, y + 4
							+ (height - contentOffset) / 2 - titleLines.size()
							* (Layout.lineHeight) / 2 + i * (Layout.lineHeight),
					2);
		}
	}

	public final void onCommand(int id) {
		switch (id) {
		// -1 collapses and closes the popup, -2 confirms exit, anything else is forwarded.
		case -1:
			expanded = false;
			Nothing.main.Game.popup = null;
			break;
		case -2:
			CityMapScreen.getInstance().onConfirmExit();
			break;
		default:
			Nothing.main.Game.currentScreen.onCommand(id);
		}
	}

	/**
	 * Wraps at both ends: with 3 choices, -1 from 0 gives 2 and +1 from 2 gives 0. Does nothing
	 * when count is 0.
	 */
	private void moveSelection(int direction) {
		if (count > 0) {
			selected += direction;
			if (selected < 0) {
				selected = count - 1;
			}
			if (selected >= count) {
				selected = 0;
			}
			MenuEntry choiceItem = (MenuEntry) choices.elementAt(selected);
			centerCommand.action = choiceItem.action;
			centerCommand.index = choiceItem.index;
		}
	}

	public final void handleInput() {
		if (expanded) {
			frame++;
			if (frame >= 8) {
				frame = 0;
			}
			// Measured from the tick stored by setExpanded; the message carries -2, the id that
			// onCommand maps to exit confirmation.
			if ((Nothing.main.Game.getTicks() - lastTouch) > 30) {
				String message = "";
				for (int i = 0; i < titleLines.size(); i++) {
					message = message + ((String) titleLines.elementAt(i)) + " ";
				}
				Nothing.main.Game.showMessage(message, -2);
			}
		}
		if (timerStart != -1) {
			if ((System.currentTimeMillis() / (100)) - timerStart > timerLimit) {
				// Simulates a fire press for the base handling that runs at the end of this
				// method.
				Nothing.main.Game.keyPressed[Layout.KEY_FIRE] = true;
			}
		}
		if (upHold > 0) {
			upHold--;
		}
		if (downHold > 0) {
			downHold--;
		}
		// keys 4 and 6 cycle through the choices
		if (Nothing.main.Game.isKeyPressed(4)) {
			moveSelection(-1);
			upHold = 5;
		} else if (Nothing.main.Game.isKeyPressed(6)) {
			moveSelection(1);
			downHold = 5;
		}
		if (Nothing.main.Game.pointerPressed) {
			int itemWidth = 0;
			if (choices != null && choices.size() > 0) {
				MenuEntry choiceItem = (MenuEntry) choices.elementAt(selected);
				itemWidth = Nothing.main.Game.font.stringWidth(choiceItem.label) + 20;
			} else {
				if (centerCommand != null) {
					itemWidth = Nothing.main.Game.font.stringWidth(centerCommand.label) + 20;
				}
			}
			// Example: a 60 px label gives 80, which becomes 160 at scale 2.
			itemWidth = itemWidth * Layout.scale;
			// a touch on the label activates it, a touch beside it moves the selection
			if (centerCommand != null && Nothing.main.Game.hitTest(Nothing.main.Game.centerX - itemWidth / 2,
					y + Nothing.main.Game.touchOffsetY + height
							- (ButtonBar.height + 18 * Layout.scale - 4), itemWidth,
					ButtonBar.height)) {
				Nothing.main.Game.onButtonPress();
				if (centerCommand.action != null) {
					centerCommand.action.run();
				} else {
					// Without a Runnable, the entry's index is routed through onCommand.
					onCommand(centerCommand.index);
				}
				// Cleared so one touch is handled only once.
				Nothing.main.Game.pointerPressed = false;
			} else if (Nothing.main.Game.hitTest(x + 1, y + height
					- (ButtonBar.height + 18 * Layout.scale - 4) + Nothing.main.Game.touchOffsetY,
					width - 2, ButtonBar.height)) {
				int relX = 0;
				// relX is positive when the pointer is left of centre; further than half the label
				// width to the left selects the previous choice, to the right the next, and in
				// between nothing moves.
				if ((relX = Nothing.main.Game.centerX - Nothing.main.Game.pointerX) > itemWidth / 2) {
					moveSelection(-1);
					upHold = 5;
				} else if (relX < -itemWidth / 2) {
					moveSelection(1);
					downHold = 5;
				}
				Nothing.main.Game.pointerPressed = false;
			}
		}
		// Called last, so the selection and any fire flag set by the timer are already in place.
		super.handleInput();
	}
}
