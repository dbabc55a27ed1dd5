package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BattleScreen extends BaseScreen implements StringCallback {

	/** Current instance of BattleScreen, set when it is shown. */
	public static BattleScreen instance;

	public static boolean playing;

	public static boolean paused;

	public static boolean exiting;

	/** Unit information for each slot in the battle. */
	public static Vector units;

	public int unitSlotIndex;

	public int unitSlotCount;

	public static byte roomNumber;

	public static byte boardNumber;

	/** ID of the room owner. */
	private static int ownerId;

	private static int turnCount;

	/** Index of the local player's unit, used to order units around them. */
	public static byte selfIndex;

	/** Timestamp at which the turn countdown ends. */
	public static long deadline;

	/** Current time, cached each update while the countdown runs. */
	public static long now;

	public static int phase;

	/** Number of frames remaining before the ready flag can be sent again. */
	public static int cooldown;

	/** Index into positions for each unit slot. */
	public static int[] slots = new int[4];

	public int gap = 10;

	public static int slotWidth;

	public static int slotHeight;

	/** ID of the player whose countdown is shown. */
	public int pendingId = -1;

	/** Left soft key command. */
	public static MenuEntry cmdDefault;

	private static MenuEntry cmdStart;

	public static MenuEntry cmdSkip;

	public static MenuEntry cmdFire;

	private static MenuEntry cmdReady;

	/** Empty cmd. */
	public static MenuEntry cmdEmpty;

	/** Ready and owner marker images. */
	private static Image[] icons;

	/** Screen position of each slot. */
	public static Position[] positions;

	public static Vector menuItems = new Vector();

	public static Image starImage;

	/** Maximum number of units per battle. */
	public static int maxUnits = 4;

	/** Map position of each unit slot. */
	public static Vector homePositions = new Vector();

	/** Map position a unit moves to when it joins. */
	public static Vector targetPositions = new Vector();

	/** Message bubble that belongs to no unit. */
	private static MessageBubble banner;

	public final void show() {
		// Input is reset before this screen becomes the current instance, so no key state carries
		// over from the previous screen.
		Game.flushInput();
		instance = this;
		super.show();
	}

	/**
	Create a new BattleScreen.
	**/
	public BattleScreen() {
		layout();
		cmdDefault = new MenuEntry(Strings.menu, 0);
		new MenuEntry(Strings.options, 1);

		cmdStart = new MenuEntry(Strings.startLabel, 2);
		cmdSkip = new MenuEntry(Strings.confirm, 3);
		cmdFire = new MenuEntry(Strings.fire, 4);
		cmdReady = new MenuEntry(Strings.readyLabel, 5);
		cmdEmpty = new MenuEntry(Strings.emptyString, 6);
	}

	/**
	Recalculate the screen's layout.
	**/
	public void layout() {
		if (Game.screenWidth < 200) {
			BattleScreen.slotWidth = 26;
			BattleScreen.slotHeight = 32;
		}
		else {
			BattleScreen.slotWidth = 54;
			BattleScreen.slotHeight = 72;
		}
		// Scale 2 overrides both width-based sizes.
		if (Layout.scale == 2) {
			BattleScreen.slotWidth = 144;
			BattleScreen.slotHeight = 194;
		}
		// Positions by index: 0 is top center, 1 is left, 2 is bottom center and 3 is right.
		// assignSlots relies on 2 being the bottom.
		BattleScreen.positions = new Position[] {new Position(Game.centerX, (20 + 23 * Layout.scale), 2),

				new Position(13 * Layout.scale, Game.centerY - 20, 0), new Position(Game.centerX, Game.screenHeight - 28, 2),

				new Position(Game.screenWidth - 13 * Layout.scale, Game.centerY - 20, 1),

		};

		BattleScreen.centerCamera();
		
		if (BattleScreen.playing || BattleScreen.paused) {
			layoutUnits();
		}

		// The cached background is dropped so it is rebuilt at the new size. It is rebuilt here
		// only if a screen is shown and the corner image is loaded.
		BaseScreen.backgroundBuffer = null;
		if (BattleScreen.instance != null && BaseScreen.cornerImage != null) {
			BaseScreen.createBackground();
		}
	}

	/**
	Put the units back on their map positions.
	**/
	private void resetTable() {
		menuItems.removeAllElements();
		resetPositions();
		BattleScreen.centerCamera();
		Game.overlay = InfoOverlay.getInstance();
	}

	/**
	Show an error message.
	**/
	public final void showError(String message) {
		leftCommand = null;
		Game.showMessage(message, 50);
	}

	/**
	Clear the right command of the current screen.
	**/
	public static void resetCommand() {
		instance.rightCommand = BattleScreen.cmdEmpty;
		instance.centerCommand = null;
	}

	protected void onHide() {
	}

	/**
	Start the battle when every other player is ready.
	**/
	private static void requestStart() {
		if (playing) {
			return;
		}
		int readyCount = 0;
		int waitingCount = 0;
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id == GameMidlet.player.id || walker.id == -1) {
				continue;
			}
			if (walker.isHidden) {
				readyCount++;
			}
			else {
				waitingCount++;
			}
		}
		// Starts only when at least one other player is ready and none is waiting; the local
		// player and empty slots are ignored. With no other players at all, the not-ready message
		// is shown.
		if (readyCount != 0 && waitingCount <= 0) {
			if (BattleScreen.instance instanceof PhomScreen) {
				BattleScreen.instance.rightCommand = BattleScreen.cmdEmpty;
				BattleScreen.instance.centerCommand = null;
			}
			else {
				Game.closeMenu();
			}
			BaseScreen.createBackground();
			final GameConnection connection = GameConnection.getInstance();
			try {
				connection.beginPacket((byte) 20);
			}
			catch (IOException ex) {}
			connection.flush();
			return;
		}
		Game.showMessage(Strings.enemyNotReady);
	}

	/**
	Run a menu command.
	**/
	public final void runCommand(final int command) {
		switch (command) {
			case 1:MenuEntry betEntry = new MenuEntry(Strings.changeBet, 10);
				final MenuEntry playerCountEntry = new MenuEntry(Strings.setPlayers, 11);
				final MenuEntry passwordEntry = new MenuEntry(Strings.textEntryLabel, 12);
				final Vector vector = new Vector();
				vector.addElement(betEntry);

				// The player-count entry is offered only on level 61.
				if (LevelWorld.level == 61) {
					vector.addElement(playerCountEntry);
				}
				vector.addElement(passwordEntry);
				Game.scrollMenu.show(vector, 0);
				break;

			case 2:
				showKickMenu();
				break;

			case 3:
				showInfoMenu();
				break;

			case 4:
				ChatScreen.getInstance().show(instance);
				break;

			case 5:
				final Action action = new LeaveTableAction(this);
				// Leaving asks for confirmation only while playing and neither paused nor
				// exiting. Otherwise the logout runs at once.
				if (BattleScreen.playing && !BattleScreen.paused && !BattleScreen.exiting) {
					Game.showConfirm(Strings.quitWarning, action);
					break;
				}
				else {
					action.run();
					break;
				}

			case 10:
				Game.inputDialog.show(Strings.bet, 100, 1);
				break;

			case 11:
				showPlayerCountMenu();
				break;

			case 12:
				Game.inputDialog.show(Strings.textEntryLabel, 101, 3);
				break;
		}
	}

	/**
	Reset the room variables.
	**/
	protected void reset() {
		BattleScreen.now = 0L;
		BattleScreen.deadline = 0L;
		BattleScreen.playing = false;
		BattleScreen.paused = false;
		BattleScreen.exiting = false;
	}

	/**
	Center the camera on the map.
	**/
	public static void centerCamera() {
		// Centers the map on screen: (map pixels - screen pixels) / 2. A 20-cell map with 16-pixel
		// cells at scale 1 on a 240-pixel screen gives (320 - 240) / 2 = 40. A map smaller than
		// the screen gives a negative offset.
		Camera.getInstance().y = Camera.getInstance().targetY = (LevelWorld.mapHeight * LevelWorld.cellSize * Layout.scale - Game.screenHeight)
				/ 2;
		Camera.getInstance().x = Camera.getInstance().targetX = (LevelWorld.mapWidth * LevelWorld.cellSize * Layout.scale - Game.screenWidth)
				/ 2;
	}

	/**
	Load the next map and put the units on it.

	@param i
	Index of the current map.
	**/
	public final void advanceTurn(final int i) {
		// Both position lists are emptied before the next map loads. resetPositions reads
		// homePositions right after the load, so the load has to refill it for every slot.
		BattleScreen.homePositions.removeAllElements();
		BattleScreen.targetPositions.removeAllElements();
		Game.mapView.loadLevel(i + 1);
		BattleScreen.centerCamera();
		resetPositions();
		moveToSlot(GameMidlet.player.id);
	}

	/**
	Replace a unit on the map with another unit.

	@param slot
	Slot index.

	@param walker
	New unit.
	**/
	public final void replaceUnit(final int slot, final Unit walker) {
		BattleScreen.units.setElementAt(walker, slot);
		assignSlots();
		if (!BattleScreen.playing && !BattleScreen.paused) {
			resetPositions();
			moveToSlot(walker.id);
		}
		else {
			BattleScreen.layoutUnits();
		}
	}

	/**
	Move a unit to the target position of its slot.
	**/
	private static void moveToSlot(final int playerId) {
		final Sprite sprite;
		if ((sprite = BattleScreen.findUnit(playerId)) != null) {
			// targetPositions is indexed by slot, not by player ID. A player that is not found is
			// skipped by the null check above.
			final Position xy = (Position) BattleScreen.targetPositions.elementAt(BattleScreen.findUnitIndex(playerId));
			sprite.x = xy.x;
			sprite.y = xy.y;
		}
	}

	/**
	Put the units back on the map and rebuild the background.
	**/
	public void refresh() {
		resetPositions();
		BattleScreen.centerCamera();
		BaseScreen.createBackground();
	}

	/**
	Move each unit to the map position of its slot.
	**/
	private static void resetPositions() {
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			// homePositions needs an entry for each of maxUnits slots. A shorter vector makes
			// elementAt throw ArrayIndexOutOfBoundsException.
			final Position xy = (Position) BattleScreen.homePositions.elementAt(i);
			walker.setTarget(xy.x, xy.y);
			// The owner and ready units jump, but only if they are standing (status 0).
			if (walker.id == BattleScreen.ownerId || walker.isHidden) {
				if (walker.state == 0) {
					walker.jumpOffset = -8;
					walker.setState((byte) 2);
				}
			}
			// Even slots face direction 0 and odd slots face FACING_LEFT, so neighbouring units
			// face each other.
			if (i % 2 == 0) {
				walker.facing = (walker.lastDirection = 0);
			}
			else {
				walker.facing = (walker.lastDirection = Walker.FACING_LEFT);
			}
		}
	}

	/**
	Update the units and the message bubble once per frame.
	**/
	public void update() {
		if (BattleScreen.cooldown > 0) {
			--BattleScreen.cooldown;
		}
		leftCommand = BattleScreen.cmdDefault;
		if (!BattleScreen.playing) {
			Camera.getInstance().update();
		}
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1) {
				walker.stepMove();
				if (!BattleScreen.playing && !BattleScreen.paused) {
					// Ready players and the owner jump while standing
					if (walker.id != BattleScreen.ownerId && !walker.isHidden || walker.state != 0 && walker.state != 2) {
						walker.jumpOffset = 0;
						if (walker.state == 2) {
							walker.setState((byte) 0);
						}
					}
					else {
						walker.setState((byte) 2);
						walker.jumpOffset = -8;
					}
				}
			}
		}
		// The banner is dropped once its update reports that it has finished.
		if (BattleScreen.banner != null && BattleScreen.banner.update()) {
			BattleScreen.banner = null;
		}
	}

	/**
	Update the soft key commands and the countdown.
	**/
	public final void updateTurn() {
		if (!BattleScreen.playing) {
			updateHint();
		}
		else {
			if (pendingId == GameMidlet.player.id) {
				rightCommand = BattleScreen.cmdFire;
			}
			else {
				rightCommand = null;
			}
			centerCommand = null;
			leftCommand = BattleScreen.cmdDefault;
			if (BattleScreen.deadline != 0L) {
				// now is only refreshed while a countdown is running. Once the deadline has
				// passed, it is cleared to 0, and paintNames then stops drawing the number.
				if ((BattleScreen.now = System.currentTimeMillis()) > BattleScreen.deadline) {
					BattleScreen.deadline = 0L;
				}
			}
		}
	}

	/**
	Set the right command: start for the owner, ready for the other players.
	**/
	public final void updateHint() {
		if (BattleScreen.ownerId == GameMidlet.player.id) {
			// Once resetCommand has set cmdEmpty, it stays empty here. The start command is not
			// restored until something else changes rightCommand.
			if (rightCommand != BattleScreen.cmdEmpty) {
				rightCommand = BattleScreen.cmdStart;
				BattleScreen.cmdStart.label = Strings.startLabel;
			}
			// The start label only blinks when every slot holds a player and every player other
			// than the owner is ready. One empty slot clears canMove.
			boolean canMove = true;
			for (int i = 0; i < BattleScreen.maxUnits; i++) {
				final Unit walker = (Unit) BattleScreen.units.elementAt(i);
				if (walker.id == -1) {
					canMove = false;
				}
				else if (walker.id != GameMidlet.player.id && !walker.isHidden) {
					canMove = false;
				}
			}
			// Blink the label once all slots are filled and ready
			if (canMove && Game.frameCount % 10 > 7) {
				BattleScreen.cmdStart.label = "";
			}
			return;
		}
		if (BattleScreen.paused) {
			return;
		}
		rightCommand = BattleScreen.cmdReady;
		BattleScreen.cmdReady.label = Strings.readyLabel;
		for (int j = 0; j < BattleScreen.maxUnits; j++) {
			final Unit walker2 = (Unit) BattleScreen.units.elementAt(j);
			if (walker2.id != GameMidlet.player.id) {
				continue;
			}
			if (!walker2.isHidden) {
				if (Game.frameCount % 10 > 7) {
					BattleScreen.cmdReady.label = "";
				}
			}
			else {
				BattleScreen.cmdReady.label = Strings.notReady;
				// After the local player turns ready, the command to undo it stays hidden until
				// the 100-frame cooldown set in onCommand case 5 has run out.
				if (BattleScreen.cooldown == 0) {
					rightCommand = BattleScreen.cmdReady;
				}
				else {
					rightCommand = null;
				}
			}
		}
	}

	/**
	Open the message input for a key press.

	@param keyCode
	Key code.
	**/
	public final void onKey(final int keyCode) {
		MessageInput.getInstance().open(keyCode, this);
		super.onKey(keyCode);
	}

	/**
	Repaint the whole screen.

	@param graphics
	Graphics context.
	**/
	public void paint(final Graphics graphics) {
		if (BattleScreen.banner != null) {
			BattleScreen.banner.paint(graphics);
		}
		// The soft-key bar under the commands while the table's map shows (black around it).
		if (!BattleScreen.playing && !BattleScreen.paused) {
			Game.resetGraphics(graphics);
			Game.paintBase(graphics);
		}
		super.paint(graphics);
		LevelWorld.drawForeground(graphics);
	}

	/**
	Draw all the units with their markers.

	@param graphics
	Graphics context.
	**/
	public void paintUnits(final Graphics graphics) {
		int scale = Layout.scale;
		// While playing or paused, layoutUnits has already placed units at screen positions, so
		// no scale factor is applied again.
		if (BattleScreen.playing || BattleScreen.paused) {
			scale = 1;
		}
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1) {
				walker.drawAt(graphics, walker.x * scale, walker.y * scale, false);
				walker.drawOverlay(graphics, walker.x * scale, walker.y * scale);
				// The badge sits 50 units above the unit, with an extra 10 pixels up per scale
				// step beyond 1. With scale 2 and y 100, the badge is drawn at (100 - 50) * 2 - 10
				// = 90.
				BattleScreen.paintUnitBadge(graphics, walker.x * scale, (walker.y - 50) * scale - 10 * (scale - 1), 3, walker);
			}
		}
	}

	/**
	Paint the message bubbles of the units.

	@param graphics
	Graphics context.
	**/
	public static void paintUnitImages(final Graphics graphics) {
		for (int i = 0; i < BattleScreen.units.size(); i++) {
			final Walker walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1 && walker.bubble != null) {
				walker.bubble.paint(graphics);
			}
		}
	}

	/**
	Draw the map, or the background while playing or paused.

	@param graphics
	Graphics context.
	**/
	public void paintOverlay(final Graphics graphics) {
		Game.resetGraphics(graphics);
		// The clip includes the footer area below the screen height.
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight + Game.footerHeight);
		if (BattleScreen.playing || BattleScreen.paused) {
			BaseScreen.drawBackground(graphics);
			return;
		}
		Game.resetGraphics(graphics);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight + Game.footerHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight + Game.footerHeight);
		graphics.translate(-Camera.getInstance().x, -Camera.getInstance().y);
		Game.mapView.drawMap(graphics);
		if (Game.screenWidth > 150) {
			paintHud(graphics);
		}
	}

	/**
	Draw the map title, the score line and the turn count.

	@param graphics
	Graphics context.
	**/
	public final void paintHud(final Graphics graphics) {
		// The graphics are translated by the negative camera offset. Adding the camera position
		// back keeps this text fixed at the screen center.
		Game.titleFont.drawString(graphics, TableTitle.mapTitle, Camera.getInstance().x + Game.centerX,
				Camera.getInstance().y + Game.centerY - 20, 2);
		Game.titleFont.drawString(graphics, "P: " + BattleScreen.roomNumber + " - B: " + BattleScreen.boardNumber,
				Camera.getInstance().x + Game.centerX, Camera.getInstance().y + Game.centerY - 8, 2);
		Game.smallFont.drawString(graphics, BattleScreen.turnCount + Strings.turnSuffix, Camera.getInstance().x + Game.centerX,
				Camera.getInstance().y + Game.centerY + 5, 2);
		BattleScreen.paintUnitImages(graphics);
	}

	/**
	Paint the owner or ready marker.

	@param graphics
	Graphics context.

	@param x
	X-coordinate of the badge.

	@param y
	Y-coordinate of the badge.

	@param walker
	Unit that the badge belongs to.
	**/
	public static void paintUnitBadge(final Graphics graphics, final int x, final int y, final int anchor, final Unit walker) {
		// The owner marker takes precedence over the ready marker. Nothing is drawn while
		// playing.
		if (!BattleScreen.playing) {
			if (walker.id == BattleScreen.ownerId) {
				graphics.drawImage(BattleScreen.icons[1], x, y, 3);
			}
			else if (walker.isHidden) {
				graphics.drawImage(BattleScreen.icons[0], x, y, 3);
			}
		}
	}

	/**
	Draw each unit's names, countdown and message bubble; the local player at the bottom, the others at the top.

	@param graphics
	Graphics context.
	**/
	public final void paintNames(final Graphics graphics) {
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1) {
				String countdown = "";
				if (walker.id == pendingId) {
					if (BattleScreen.deadline != 0L) {
						// Negating the elapsed value gives the seconds left. With 5500 ms to go,
						// (now - deadline) is -5500 and division truncates toward zero, so the
						// display shows "5". The value uses the now cached in updateTurn, so it
						// freezes whenever updateTurn stops refreshing it.
						final long secondsElapsed = (BattleScreen.now - BattleScreen.deadline) / 1000L;
						countdown = countdown + -secondsElapsed;
					}
				}
				final int nameWidth = Game.nameFont.stringWidth(walker.label);
				if (GameMidlet.player.id == walker.id) {
					Game.timerFont.drawString(graphics, countdown, Game.centerX - nameWidth - 3, Game.screenHeight - 35 - BaseScreen.bottomMargin, 1);
					int iconOffset = 0;
					if (walker.iconId != -1) {
						iconOffset = 6 * Layout.scale;
						ItemTable.drawIcon(graphics, walker.iconId,
								Game.centerX - Game.nameFont.stringWidth(walker.shortName) / 2 - iconOffset, Game.screenHeight - 32 - BaseScreen.bottomMargin, 0);
					}
					Game.nameFont.drawString(graphics, walker.shortName, Game.centerX + iconOffset, Game.screenHeight - 35 - BaseScreen.bottomMargin, 2);
					Game.smallFont.drawString(graphics, walker.levelName, Game.centerX + nameWidth + 3, Game.screenHeight - 31 - BaseScreen.bottomMargin, 0);
					if (walker.bubble != null) {
						walker.bubble.setPosition(Game.centerX, Game.screenHeight - 35);
						walker.bubble.paint(graphics);
					}
				}
				else {
					Game.timerFont.drawString(graphics, countdown, Game.centerX - nameWidth - 3, 2, 1);
					int iconOffset = 0;
					if (walker.iconId != -1) {
						iconOffset = 6 * Layout.scale;
						ItemTable.drawIcon(graphics, walker.iconId,
								Game.centerX - Game.nameFont.stringWidth(walker.shortName) / 2 - iconOffset, 3, 0);
					}
					Game.nameFont.drawString(graphics, walker.shortName, Game.centerX + iconOffset, 2, 2);
					Game.smallFont.drawString(graphics, walker.levelName, Game.centerX + Game.nameFont.stringWidth(walker.label) + 3, 6, 0);
					if (walker.bubble != null) {
						walker.bubble.setPosition(Game.centerX, 4 + walker.bubble.height);
						walker.bubble.paint(graphics);
					}
				}
			}
		}
	}

	/**
	Run the specified menu command.

	@param command
	Command index.
	**/
	public void onCommand(final int command) {
		switch (command) {
			case 0:
				MenuEntry entry = new MenuEntry(Strings.options, 1);
				final MenuEntry kickEntry = new MenuEntry(Strings.kick, 2);
				int occupied = 0;
				for (int i = 0; i < BattleScreen.maxUnits; i++) {
					final Unit walker = (Unit) BattleScreen.units.elementAt(i);
					if (walker.id != -1) {
						occupied++;
					}
				}
				final Vector vector = new Vector();
				if (BattleScreen.ownerId == GameMidlet.player.id && !BattleScreen.playing) {
					vector.addElement(entry);
					// Both the kick and the information entries are offered only when at least two
					// slots are occupied.
					if (occupied > 1) {
						vector.addElement(kickEntry);
					}
				}
				if (occupied > 1) {
					vector.addElement(new MenuEntry(Strings.viewInformation, 3));
				}
				entry = new MenuEntry(Strings.chat, 4);
				vector.addElement(entry);
				entry = new MenuEntry(Strings.exitBoard, 5);
				vector.addElement(entry);
				Game.scrollMenu.show(vector, 0);
				break;

			case 1:
				BattleScreen.instance.resetTable();
				break;

			case 2:
				requestStart();
				break;

			case 3:
				BattleScreen.instance.refresh();
				break;

			case 4:
				BattleScreen.instance.onHide();
				break;

			case 5:
				final Unit self = BattleScreen.findUnit(GameMidlet.player.id);
				if (self.state != 1) {
					// enabled is true when the local unit is not ready yet, so this toggles
					// readiness. Only the transition to ready starts the cooldown. The lookup
					// relies on selfIndex having been set by start.
					final boolean enabled = !((Unit) BattleScreen.units.elementAt(BattleScreen.selfIndex)).isHidden;
					if (enabled) {
						BattleScreen.cooldown = 100;
					}
					BattleScreen.resetCommand();
					Game.closeMenu();
					GameConnection.getInstance().sendFlag(enabled);
					break;
				}
				break;

			case 6:
				break;

			case 50:
				refresh();
				resetTable();
				BattleScreen.playing = false;
				pendingId = -1;
				BattleScreen.phase = 0;
				break;

			case 100:
				try {
					final int bet = Integer.parseInt(Game.inputDialog.getText());
					// Negative numbers are ignored without a message. Text that is not a number
					// makes parseInt throw, and that is caught here, so the waiting screen is not
					// shown.
					if (bet < 0) {
						break;
					}
					Game.showLoading();
					GameConnection.getInstance().sendInt(bet);
				}
				catch (Exception ex) {}
				break;

			case 101:
				GameConnection.getInstance().sendPassword(Game.inputDialog.getText());
				Game.showMessage(Strings.setPasswordSuccess);
				break;
		}
	}

	private void showPlayerCountMenu() {
		final Vector vector = new Vector();
		for (int i = 0; i < 3; ++i) {
			vector.addElement(new MenuEntry(Strings.playerCounts[i], new PlayerCountAction(this, i)));
		}
		Game.scrollMenu.show(vector, 0);
	}

	private void showKickMenu() {
		final Vector vector = new Vector();
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != GameMidlet.player.id && walker.id != -1) {
				vector.addElement(new MenuEntry(walker.shortName, new KickAction(this, walker)));
			}
		}
		Game.scrollMenu.show(vector, 0);
	}

	private static void showInfoMenu() {
		final Vector vector = new Vector();
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != GameMidlet.player.id && walker.id != -1) {
				vector.addElement(new MenuEntry(walker.label, new PlayerInfoAction(walker)));
			}
		}
		Game.scrollMenu.show(vector, 0);
	}

	/**
	Remove a player from the match.
	**/
	public static void removeUnit(final int playerId) {
		final Unit walker;
		if ((walker = findUnit(playerId)) != null) {
			// The bubble must be shown before the ID is cleared, because showBubble finds the unit
			// by ID.
			showBubble(walker.label + Strings.playerLeft, 30,
					walker.id);
			walker.id = -1;
			walker.setName("");
			walker.setScore(0);
			walker.isHidden = false;
		}
		// Slots are reassigned even when no unit matched, so the layout always reflects the
		// current occupancy.
		assignSlots();
		if (BattleScreen.playing || BattleScreen.paused) {
			BattleScreen.layoutUnits();
		}
	}

	/**
	Specify the room owner and mark their unit as ready.

	@param ownerId
	Player ID.
	**/
	public static void setOwner(final int ownerId) {
		BattleScreen.ownerId = ownerId;
		final Unit walker;
		if ((walker = findUnit(ownerId)) != null) {
			// The owner is always counted as ready.
			walker.isHidden = true;
		}
	}

	/**
	Set the units to use for the next battle.

	@param roomNumber
	Number of the room.

	@param boardNumber
	Number of the board in the room.

	@param ownerId
	ID of the room owner.

	@param turn
	Value shown in the turn line.

	@param units
	Unit information for each slot in the battle.
	**/
	public void start(final byte roomNumber, final byte boardNumber, final int ownerId, final int turn, final Vector units) {
		// Icons are loaded once and kept for later battles.
		if (BattleScreen.icons == null) {
			ResourceLoader.load(Strings.boardPack);
			BattleScreen.icons = new Image[2];
			BattleScreen.icons[0] = ResourceLoader.loadImage("ready");
			BattleScreen.icons[1] = ResourceLoader.loadImage("owner");
			BattleScreen.starImage = ResourceLoader.loadImage("star");
			ResourceLoader.release();
		}
		BattleScreen.roomNumber = roomNumber;
		BattleScreen.boardNumber = boardNumber;
		BattleScreen.turnCount = turn;
		if (BattleScreen.units != null) {
			BattleScreen.units.removeAllElements();
		}
		BattleScreen.units = units;
		setOwner(ownerId);
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			walker.lastDirection = 0;
			walker.setState((byte) 2);
			walker.setFrame(walker.state);
			// selfIndex points at the local player's unit.
			if (walker.id == GameMidlet.player.id) {
				BattleScreen.selfIndex = (byte) i;
			}
		}
		assignSlots();
		// The room controller is only started when a battle allows more than two units.
		if (BattleScreen.maxUnits > 2) {
			Game.roomBanner.start();
		}
	}

	/**
	Reset the ready flags of the units.
	**/
	public static void clearFlags() {
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			((Unit) BattleScreen.units.elementAt(i)).isHidden = false;
		}
	}

	/**
	Set the value shown in the turn line and clear the ready flags.

	@param turnCount
	New value.
	**/
	public final void setTurn(final int turnCount) {
		BattleScreen.turnCount = turnCount;
		clearFlags();
	}

	/**
	Change the ready flag for a player.

	@param playerId
	Player ID.

	@param ready
	Ready flag.
	**/
	public static void setActive(final int playerId, final boolean ready) {
		final Unit walker;
		if ((walker = findUnit(playerId)) != null) {
			walker.isHidden = ready;
			if (ready) {
				walker.jumpOffset = -8;
				walker.setState((byte) 2);
			}
			else {
				walker.jumpOffset = 0;
				walker.setState((byte) 0);
			}
		}
	}

	/**
	Send a chat message and show it over the local player's unit.

	@param message
	Message to send.
	**/
	public final void accept(final String message) {
		// Blank or whitespace-only messages are neither sent nor shown.
		if (message.trim().equals("")) {
			return;
		}
		GameConnection.getInstance().sendText(message);
		showUnitMessage(GameMidlet.player.id, message);
	}

	/**
	Show a message associated with the specified unit.

	@param playerId
	Unit ID.

	@param message
	Message to show.
	**/
	public static void showUnitMessage(final int playerId, final String message) {
		final Unit unit = BattleScreen.findUnit(playerId);
		final Unit copy = new Unit();
		if (unit == null) {
			return;
		}
		copy.x = unit.x;
		copy.y = unit.y;
		copy.id = unit.id;
		if (copy.id != -1) {
			if (BattleScreen.playing && BoardListScreen.gameMode == 0) {
				copy.x = Game.centerX;
				if (copy.id != GameMidlet.player.id) {
					copy.y = 30;
				}
				else {
					copy.y = Game.screenHeight - 40;
				}
			}
			BattleScreen.showBubble(message, 50, copy.id);
		}
	}

	/**
	Show a number at a player's position.
	**/
	public static void showDamage(final int playerId, final int amount) {
		// A value of 0 shows nothing. Otherwise the player must be in the units, because an index
		// of -1 or a null unit would throw.
		if (amount == 0) {
			return;
		}
		if (!BattleScreen.playing) {
			final int index = findUnitIndex(playerId);
			// In map view the number appears at the slot's screen position, not at the unit's map
			// position.
			Game.showNumber(amount, BattleScreen.positions[BattleScreen.slots[index]].x,
					BattleScreen.positions[BattleScreen.slots[index]].y, -1, -1);
		}
		else {
			final Sprite sprite = findUnit(playerId);
			Game.showNumber(amount, sprite.x, sprite.y, -1, -1);
		}
	}

	/**
	Check if the room and board numbers are those of this table.
	**/
	public static boolean isCurrentTable(final byte roomNumber, final byte boardNumber) {
		return BattleScreen.roomNumber == roomNumber && BattleScreen.boardNumber == boardNumber;
	}

	/**
	Reassign the slots.
	**/
	public void refreshSlots(final int pendingId, final int timeout) {
		assignSlots();
	}

	public void onPacket(final int playerId, final byte targetX, final byte targetY, final int pendingId) {
	}

	/**
	Show a message bubble over a unit, or in the middle of the screen for ID -1.
	**/
	public static void showBubble(final String text, final int duration, final int playerId) {
		// ID -1 uses a single banner. An existing banner or bubble is reused and given the new
		// text instead of being replaced.
		if (playerId == -1) {
			if (BattleScreen.banner == null) {
				(BattleScreen.banner = new MessageBubble(duration, text, (byte) 0)).setPosition(Game.centerX, Game.centerY - 20);
			}
			else {
				BattleScreen.banner.show(duration, text);
			}
		}
		else {
			for (int i = 0; i < BattleScreen.units.size(); i++) {
				final Walker walker = (Walker) BattleScreen.units.elementAt(i);
				if (walker.id == playerId) {
					if (walker.bubble == null) {
						walker.bubble = new MessageBubble(duration, text, (byte) 0);
						walker.bubble.setPosition(walker.x, walker.y - 45);
					}
					else {
						walker.bubble.show(duration, text);
					}
				}
			}
		}
	}

	/**
	Assign a screen position to each slot, starting with the local player at position 2.
	**/
	private static void assignSlots() {
		// Counts the occupied slots and keeps the index of the last occupied slot that is not the
		// local player in otherIndex; otherIndex is only used when exactly two slots are occupied.
		int occupied = 0;
		int otherIndex = 0;
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1) {
				occupied++;
				if (walker.id != GameMidlet.player.id) {
					otherIndex = i;
				}
			}
		}
		final int[] slots = new int[BattleScreen.maxUnits];
		int position = 2;
		if (occupied != 2) {
			// Walks all slots starting at selfIndex and wraps past the end, giving screen
			// positions 2, 3, 0, 1 in that order. With maxUnits 4 and selfIndex 1: slot 1 gets 2,
			// slot 2 gets 3, slot 3 gets 0 and slot 0 gets 1. The local player therefore always
			// sits at the bottom position.
			for (int j = BattleScreen.selfIndex; j < BattleScreen.selfIndex + BattleScreen.maxUnits; j++) {
				int index = j;
				if (j > BattleScreen.maxUnits - 1) {
					index -= BattleScreen.maxUnits;
				}
				slots[index] = position;
				++position;
				if (position >= BattleScreen.maxUnits) {
					position = 0;
				}
			}
		}
		else {
			// Two players face each other
			slots[BattleScreen.selfIndex] = 2;
			// Slots not written here keep the 0 from the new array. This is harmless only because
			// layoutUnits and the paint loops skip empty slots.
			slots[otherIndex] = 0;
		}
		BattleScreen.slots = slots;
	}

	/**
	Find the unit associated with a player.

	@param playerId
	Player ID.

	@return Unit with the matching ID.
	**/
	public static Unit findUnit(final int playerId) {
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			// Passing -1 matches the first empty slot.
			if (walker.id == playerId) {
				return walker;
			}
		}
		return null;
	}

	/**
	Find the slot index of the specified player.

	@param playerId
	Player ID.

	@return Index of the specified unit.
	**/
	public static int findUnitIndex(final int playerId) {
		for (int i = 0; i < BattleScreen.maxUnits; ++i) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id == playerId) {
				return i;
			}
		}
		return -1;
	}

	/**
	Place the units on the screen positions of their slots.
	**/
	public static void layoutUnits() {
		Camera.getInstance().moveTo(0, 0);
		for (int i = 0; i < BattleScreen.maxUnits; i++) {
			final Unit walker = (Unit) BattleScreen.units.elementAt(i);
			if (walker.id != -1) {
				walker.jumpOffset = 0;
				walker.setState((byte) 0);
				walker.setFrame(walker.state);
				walker.x = BattleScreen.positions[BattleScreen.slots[i]].x;
				walker.y = BattleScreen.positions[BattleScreen.slots[i]].y;
				walker.targetX = walker.x;
				walker.targetY = walker.y;
				if (BattleScreen.slots[i] == 2 || BattleScreen.slots[i] == 3) {
					walker.facing = (walker.lastDirection = Walker.FACING_LEFT);
				}
				else {
					walker.facing = (walker.lastDirection = 0);
				}
			}
		}
	}
}
