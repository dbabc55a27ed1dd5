/*
 * Plays a five-in-a-row game on a 20 by 20 board inside a battle screen. refreshSlots clears the
 * board and sets whose turn it is, and handleInput moves the cursor by keys or by dragging and
 * tapping. onHide places the local player's stone and sends it, while onPacket records stones
 * arriving from the network; both call checkWin, which records a winning line for painting or
 * shows a bubble for overlong or blocked runs. update eases the drawn camera (camX, camY) toward
 * the target offset (scrollX, scrollY) that input and centerOnCursor set, and paintOverlay draws
 * the viewport from that camera.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class CaroScreen extends BattleScreen {
	public static CaroScreen instance;
	/**
	 * Target camera offset in board pixels; update moves camX and camY toward it.
	 */
	private int scrollX;
	private int scrollY;
	private int velX, velY;
	/**
	 * Fractional remainders, in sixteenths of a pixel, that update carries between frames.
	 */
	private int velXFrac, velYFrac;
	private int camX, camY;
	/**
	 * Largest camera offsets: board size in pixels minus viewport size, set by loadBoard.
	 */
	private int maxCamX, maxCamY;
	/**
	 * Indexed [col][row]; each cell holds the id of the player whose stone is there, or -1 when
	 * empty.
	 */
	private int[][] board = new int[20][20];
	private int timer;
	private int cursorCol = 10, cursorRow = 10;
	/**
	 * First cell and step of the winning line found by checkWin; winStartCol of -1 means no line
	 * is drawn.
	 */
	private int winStartCol = -1, winStartRow = -1;
	private int winDirCol = -1, winDirRow = -1;
	private int leftPad;
	private Image[] stoneImages;
	private static final int CELL_SIZE_LARGE = 16;
	/**
	 * Static, so every instance shares the size set by the latest loadBoard.
	 */
	private static int cellSize;
	private int boardWidth;
	private int boardHeight;
	private int dragStartX = 0;
	private int dragStartY = 0;
	private boolean dragging = false;
	private int boardX;
	private int boardY;
	public CaroScreen() {
		loadBoard();
	}

	/**
	 * Picks cell size and stone images by screen width and sizes the viewport, capped at 240 px
	 * when Layout.scale is 1 and at the whole board. Example: a 240x320 screen at scale 1 gives
	 * cellSize 16, viewport 220x240, maxCamX 100, maxCamY 80, boardX 10, boardY 40.
	 */
	private void loadBoard() {
		// The array is allocated once and refilled on later layouts.
		if (stoneImages == null) {
			stoneImages = new Image[2];
		}

		ResourceLoader.load(Strings.boardPack);
		if (Game.screenWidth < 200) {
			cellSize = 12;
			stoneImages[0] = ResourceLoader.loadImage("crs0");
			stoneImages[1] = ResourceLoader.loadImage("crs1");
		} else {
			cellSize = CELL_SIZE_LARGE * Layout.scale;
			stoneImages[0] = ResourceLoader.loadImage("cr0");
			stoneImages[1] = ResourceLoader.loadImage("cr1");
		}

		ResourceLoader.release();
		boardWidth = Game.screenWidth - 2 * 10;
		boardHeight = Game.screenHeight - 35 - 25;
		if (Layout.scale == 1) {
			if (boardWidth > 240) {
				boardWidth = 240;
			}

			if (boardHeight > 240) {
				boardHeight = 240;
			}
		}

		if (boardWidth > 20 * cellSize) {
			boardWidth = 20 * cellSize;
		}

		if (boardHeight > 20 * cellSize) {
			boardHeight = 20 * cellSize;
		}

		maxCamX = 20 * cellSize - boardWidth;
		maxCamY = 20 * cellSize - boardHeight;
		leftPad = (Game.screenWidth - 2 * 10 - 240) / 2;
		if (leftPad < 0) {
			leftPad = 0;
		}

		boardX = (Game.screenWidth - boardWidth) / 2;
		boardY = (Game.screenHeight - boardHeight) / 2;
	}

	/**
	 * Recomputes board metrics after the superclass lays out, so a size change updates the
	 * viewport and camera limits.
	 */
	public final void layout() {
		super.layout();
		loadBoard();
	}

	/**
	 * Starts a new game: id is the player who moves first and timeLimit the seconds per turn, kept
	 * in phase so onPacket can restart the deadline.
	 */
	public final void refreshSlots(int id, int timeLimit) {
		int i;

		playing = true;
		rightCommand = cmdFire;
		leftCommand = cmdDefault;
		winStartCol = winStartRow = winDirCol = winDirRow = -1;
		pendingId = id;
		phase = timeLimit;
		cursorCol = 10;
		cursorRow = 10;
		// This first target may lie off the board; update clamps the camera.
		scrollX = cursorCol * cellSize - (Game.screenWidth >> 1);
		scrollY = cursorRow * cellSize - (Game.screenHeight >> 1);

		for (i = 0; i < 20; ++i) {
			for (int j = 0; j < 20; ++j) {
				board[i][j] = -1;
			}
		}

		// Example: timeLimit 30 sets the deadline 30000 ms from now.
		deadline = System.currentTimeMillis() + timeLimit * 1000;
		if (id == GameMidlet.player.id) {
			showBubble(Strings.youFireFirst, 0x41, -1);
		} else {
			showBubble(Strings.enemyFireFirst, 0x41, -1);
		}
	}

	public final void handleInput() {
		int col;
		int row;
		boolean inputActivated;

		inputActivated = false;
		// A press inside the viewport starts a drag from the current camera, so the target begins
		// where the view already is.
		if (Game.pointerPressed && Game.hitTest(boardX, boardY, boardWidth + 1, boardHeight + 1)) {
			dragging = true;
			dragStartX = scrollX = camX;
			dragStartY = scrollY = camY;
		}

		if (dragging) {
			// The target follows the drag offset from its start, held within 0 to maxCamX and
			// maxCamY.
			if (Game.pointerDragged && (Game.dragDeltaX() != 0 || Game.dragDeltaY() != 0)) {
				scrollY = dragStartY + Game.dragDeltaY();
				scrollX = dragStartX + Game.dragDeltaX();
				if (scrollY < 0) {
					scrollY = 0;
				}

				if (scrollY > maxCamY) {
					scrollY = maxCamY;
				}

				if (scrollX < 0) {
					scrollX = 0;
				}

				if (scrollX > maxCamX) {
					scrollX = maxCamX;
				}

				camX = scrollX;
				camY = scrollY;
			}

			if (Game.pointerReleased) {
				// A release within 10 px of the press on both axes counts as a tap on the cell
				// under the pointer. Example: cellSize 16, boardX 10, scrollX 48 and pointerX 100
				// give column (48 + 100 - 10) / 16 = 8.
				if (GameUtil.abs(Game.dragDeltaX()) < 10 && GameUtil.abs(Game.dragDeltaY()) < 10) {
					row = (scrollY + Game.pointerY - boardY) / cellSize;
					col = (scrollX + Game.pointerX - boardX) / cellSize;
					// A tap on the viewport's last pixel, or a release just past it, stays on the
					// board's last cell.
					if (row > 19) {
						row = 19;
					}

					if (col > 19) {
						col = 19;
					}

					// Tapping the already selected cell a second time activates cmdFire.
					if (cursorCol == col && cursorRow == row) {
						cmdFire.activate();
					}

					cursorRow = row;
					cursorCol = col;
				}

				dragging = false;
			}
		}

		// Keys 2 and 8 move a row and wrap to the opposite edge; keys 4 and 6 move a column and
		// stop at the edge.
		if (Game.isKeyPressed(2)) {
			--cursorRow;
			if (cursorRow < 0) {
				cursorRow = 19;
			}

			inputActivated = true;
		} else if (Game.isKeyPressed(8)) {
			++cursorRow;
			if (cursorRow > 19) {
				cursorRow = 0;
			}

			inputActivated = true;
		} else if (Game.keys[4]) {
			Game.flushInput();
			--cursorCol;
			if (cursorCol < 0) {
				cursorCol = 0;
			}

			inputActivated = true;
		} else if (Game.keys[6]) {
			Game.flushInput();
			++cursorCol;
			if (cursorCol > 19) {
				cursorCol = 19;
			}

			inputActivated = true;
		}

		// Only key moves recentre the view; taps keep the view where it was dragged.
		if (inputActivated) {
			centerOnCursor();
		}

		super.handleInput();
	}

	/**
	 * Aims the target so the cursor cell's centre sits mid-viewport. Example: cellSize 16,
	 * boardWidth 220 and column 10 give 160 - 110 + 8 = 58.
	 */
	private void centerOnCursor() {
		scrollX = cursorCol * cellSize - boardWidth / 2 + cellSize / 2;
		scrollY = cursorRow * cellSize - boardHeight / 2 + cellSize / 2;
	}

	/**
	 * Checks horizontal, vertical and both diagonals through (col,row) and returns at the first
	 * win. Each scan stops one cell past the run at both ends, so the difference of those ends
	 * minus 1 is the run length. Exactly five (difference 6) wins unless both outer cells hold
	 * another player's stone; six or more shows MSG_OVERLINE. Example: stones in columns 3 to 7
	 * stop at 2 and 8, difference 6, and the line starts at column 3.
	 */
	private boolean checkWin(int col, int row) {
		boolean leftOpen;
		boolean rightOpen;
		int matchType = board[col][row];

		int leftEnd = col;
		int rightEnd = col;

		// each scan stops on the first cell past the run of matching stones
		for (; leftEnd >= 0 && board[leftEnd][row] == matchType; --leftEnd) {
		}

		// leftOpen and rightOpen are true only when the outer cell holds a different player's
		// stone; an empty cell or the board edge leaves them false.
		if (leftEnd >= 0) {
			leftOpen = board[leftEnd][row] != matchType && board[leftEnd][row] != -1;
		} else {
			leftOpen = false;
		}

		for (; rightEnd <= 19 && board[rightEnd][row] == matchType; ++rightEnd) {
		}

		if (rightEnd <= 19) {
			rightOpen = board[rightEnd][row] != matchType && board[rightEnd][row] != -1;
		} else {
			rightOpen = false;
		}

		if (rightEnd - leftEnd > 6) {
			showBubble(Strings.MSG_OVERLINE, 0x41, -1);
		} else if (rightEnd - leftEnd == 6) {
			// A five with at most one end held by another player wins and records its start and
			// step for the painted line.
			if (!leftOpen || !rightOpen) {
				winStartCol = leftEnd + 1;
				winStartRow = row;
				winDirCol = 1;
				winDirRow = 0;
				return true;
			}

			// Both ends are held: after the bubble, checking goes on to the next direction, as it
			// does after an overline.
			showBubble(Strings.MSG_BLOCKED_SIX, 0x41, -1);
		}

		int topEnd = row;
		int bottomEnd = row;

		for (; topEnd >= 0 && board[col][topEnd] == matchType; --topEnd) {
		}

		if (topEnd >= 0) {
			leftOpen = board[col][topEnd] != matchType && board[col][topEnd] != -1;
		} else {
			leftOpen = false;
		}

		for (; bottomEnd <= 19 && board[col][bottomEnd] == matchType; ++bottomEnd) {
		}

		if (bottomEnd <= 19) {
			rightOpen = board[col][bottomEnd] != matchType && board[col][bottomEnd] != -1;
		} else {
			rightOpen = false;
		}

		if (bottomEnd - topEnd > 6) {
			showBubble(Strings.MSG_OVERLINE, 0x41, -1);
		} else if (bottomEnd - topEnd == 6) {
			if (!leftOpen || !rightOpen) {
				winStartCol = col;
				winStartRow = topEnd + 1;
				winDirCol = 0;
				winDirRow = 1;
				return true;
			}

			showBubble(Strings.MSG_BLOCKED_SIX, 0x41, -1);
		}

		int diagEnd1 = col;
		int diagFront1 = col;
		int diagEnd2 = 0;
		int diagFront2 = 0;

		// The first diagonal runs up-left (col-1, row-1) and down-right; diagEnd2 and diagFront2
		// count the row steps.
		for (; diagEnd1 >= 0 && row - diagEnd2 >= 0 && board[diagEnd1][row - diagEnd2] == matchType; --diagEnd1, ++diagEnd2) {
		}

		if (diagEnd1 >= 0 && row - diagEnd2 >= 0) {
			leftOpen = board[diagEnd1][row - diagEnd2] != matchType && board[diagEnd1][row - diagEnd2] != -1;
		} else {
			leftOpen = false;
		}

		for (; diagFront1 <= 19 && row + diagFront2 <= 19 && board[diagFront1][row + diagFront2] == matchType; ++diagFront2, ++diagFront1) {
		}

		if (diagFront1 <= 19 && row + diagFront2 <= 19) {
			rightOpen = board[diagFront1][row + diagFront2] != matchType && board[diagFront1][row + diagFront2] != -1;
		} else {
			rightOpen = false;
		}

		if (diagFront1 - diagEnd1 > 6) {
			showBubble(Strings.MSG_OVERLINE, 0x41, -1);
		} else if (diagFront1 - diagEnd1 == 6) {
			if (!leftOpen || !rightOpen) {
				// The line starts at the down-right end stone and steps up-left.
				winStartCol = diagFront1 - 1;
				winStartRow = row + diagFront2 - 1;
				winDirCol = -1;
				winDirRow = -1;
				return true;
			}

			showBubble(Strings.MSG_BLOCKED_SIX, 0x41, -1);
		}

		int diagEnd3 = col;
		int diagFront3 = col;
		int diagEnd4 = 0;
		int diagFront4 = 0;

		// The second diagonal runs down-left (col-1, row+1) and up-right.
		for (; diagEnd3 >= 0 && row + diagEnd4 <= 19 && board[diagEnd3][row + diagEnd4] == matchType; --diagEnd3, ++diagEnd4) {
		}

		if (diagEnd3 >= 0 && row + diagEnd4 <= 19) {
			leftOpen = board[diagEnd3][row + diagEnd4] != matchType && board[diagEnd3][row + diagEnd4] != -1;
		} else {
			leftOpen = false;
		}

		for (; diagFront3 <= 19 && row - diagFront4 >= 0 && board[diagFront3][row - diagFront4] == matchType; ++diagFront4, ++diagFront3) {
		}

		if (diagFront3 <= 19 && row - diagFront4 >= 0) {
			rightOpen = board[diagFront3][row - diagFront4] != matchType && board[diagFront3][row - diagFront4] != -1;
		} else {
			rightOpen = false;
		}

		if (diagFront3 - diagEnd3 > 6) {
			showBubble(Strings.MSG_OVERLINE, 0x41, -1);
		} else if (diagFront3 - diagEnd3 == 6) {
			if (!leftOpen || !rightOpen) {
				// The line starts at the up-right end stone and steps down-left.
				winStartCol = diagFront3 - 1;
				winStartRow = row - diagFront4 + 1;
				winDirCol = -1;
				winDirRow = 1;
				return true;
			}

			showBubble(Strings.MSG_BLOCKED_SIX, 0x41, -1);
		}

		return false;
	}

	/**
	 * On the local player's turn, places their stone at the cursor unless the cell is taken.
	 * Clearing pendingId stops a repeat call from placing again. Then sends the move with its
	 * winning line, or just the position.
	 */
	public final void onHide() {
		Game.flushInput();
		if (pendingId == GameMidlet.player.id) {
			if (board[cursorCol][cursorRow] != -1) {
				return;
			}

			board[cursorCol][cursorRow] = pendingId;
			pendingId = -1;
			if (checkWin(cursorCol, cursorRow)) {
				GameConnection.getInstance().sendMove(winStartCol, winStartRow, winDirCol, winDirRow, cursorCol,
						cursorRow);
			} else {
				GameConnection.getInstance().sendPosition((byte) cursorCol, (byte) cursorRow);
			}
		}
	}

	public final void update() {
		if (timer > 0) {
			--timer;
		}

		super.update();
		updateTurn();
		// Moves the camera about a quarter of the remaining distance each frame. The difference is
		// shifted left 2 (minus binds tighter than the shift) and added to a 4-bit fraction, and
		// >> 4 takes the whole pixels. Example: 100 px away gives 400, a 25 px step and no
		// remainder; 75 px next gives 300, an 18 px step and remainder 12.
		if (playing && (camX != scrollX || camY != scrollY)) {
			velX = scrollX - camX << 2;
			velY = scrollY - camY << 2;
			velXFrac += velX;
			camX = camX + (velXFrac >> 4);
			velXFrac &= 15;
			velYFrac += velY;
			camY = camY + (velYFrac >> 4);
			velYFrac &= 15;
			// Clamped here because centerOnCursor can target offsets beyond the board.
			if (camX > maxCamX) {
				camX = maxCamX;
			}

			if (camX < 0) {
				camX = 0;
			}

			if (camY > maxCamY) {
				camY = maxCamY;
			}

			if (camY < 0) {
				camY = 0;
			}
		}

	}

	/**
	 * The board is drawn first so the superclass's painting lands on top.
	 */
	public final void paint(Graphics graphics) {
		paintOverlay(graphics);
		super.paint(graphics);
	}

	public final void paintOverlay(Graphics graphics) {
		int i;

		Game.resetGraphics(graphics);
		if (playing) {
			Game.resetGraphics(graphics);
			BaseScreen.drawTiles(graphics);
			// Clipped to the viewport and translated by its origin and minus the camera, so board
			// coordinates can be drawn directly.
			graphics.setClip(boardX, boardY, boardWidth + 1, boardHeight + 1);
			graphics.setColor(0);
			graphics.fillRect(boardX, boardY, boardWidth + 1, boardHeight + 1);
			graphics.translate(boardX, boardY);
			graphics.translate(-camX, -camY);
			Graphics graphicsRef = graphics;
			graphics.setColor(15461355);
			int boardSize = 20 * cellSize;
			graphicsRef.fillRect(0, 0, boardSize, boardSize);

			// Each pass draws lines through one column and row centre, then horizontal lines on a
			// cell edge and a quarter cell either side.
			for (i = 0; i < 20; ++i) {
				MenuPanel.fillBox(i * cellSize + cellSize / 2, 0, 1, boardSize, 12829635, graphicsRef);
				graphicsRef.fillRect(0, i * cellSize + cellSize / 2, boardSize, 1);
				MenuPanel.fillBox(0, i * cellSize, boardSize, 1, 14277119, graphicsRef);
				graphicsRef.fillRect(0, i * cellSize - cellSize / 4, boardSize, 1);
				graphicsRef.fillRect(0, i * cellSize + cellSize / 4, boardSize, 1);
			}

			// The line runs from the start cell four steps along the direction, through the
			// centres of all five stones.
			if (winStartCol != -1) {
				graphics.setColor(12723746);
				graphics.drawLine(winStartCol * cellSize + cellSize / 2, winStartRow * cellSize + cellSize / 2,
						(winStartCol + (winDirCol << 2)) * cellSize + cellSize / 2,
						(winStartRow + (winDirRow << 2)) * cellSize + cellSize / 2);
			}

			for (i = 0; i < 20; ++i) {
				for (int j = 0; j < 20; ++j) {
					if (board[i][j] != -1) {
						// Image 0 marks the local player's stones and image 1 any other player's;
						// anchor 3 centres each image one pixel past the cell centre.
						graphics.drawImage(
								stoneImages[board[i][j] == GameMidlet.player.id ? 0 : 1],
								i * cellSize + cellSize / 2 + 1, j * cellSize + cellSize / 2 + 1, 3);
					}
				}

				graphics.setColor(12573412);
			}

			graphics.setColor(6250078);
			// On the local player's turn the cursor blinks, shown 5 of every 10 frames; otherwise
			// it is always drawn.
			if (pendingId != GameMidlet.player.id || Game.frameCount % 10 < 5) {
				graphics.drawRect(cursorCol * cellSize, cursorRow * cellSize, cellSize, cellSize);
				graphics.drawRect(cursorCol * cellSize + 1, cursorRow * cellSize + 1, cellSize - 2, cellSize - 2);
			}

			// Removing the translation and widening the clip lets the frame and names draw in
			// screen coordinates.
			graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
			graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			graphics.setColor(3114306);
			graphics.drawRect(boardX, boardY, boardWidth, boardHeight);
			graphics.setColor(4365910);
			graphics.drawRect(boardX - 1, boardY - 1, boardWidth + 2, boardHeight + 2);
			paintNames(graphics);
		} else {
			Game.mapView.render(graphics);
			paintUnits(graphics);
			paintHud(graphics);
		}

		paintUnitImages(graphics);
	}

	/**
	 * Records a network stone for playerId and ignores coordinates off the board. id becomes the
	 * next player to move, and the deadline restarts from phase seconds. checkWin's result is
	 * unused here; it only sets the line or shows bubbles.
	 */
	public final void onPacket(int playerId, byte col, byte row, int id) {
		if (col < 0 || col >= board.length || row < 0 || row >= board[col].length) {
			return;
		}

		cursorCol = col;
		cursorRow = row;
		deadline = System.currentTimeMillis() + phase * 1000;
		board[col][row] = playerId;
		pendingId = id;
		checkWin(col, row);
		centerOnCursor();
	}
}
