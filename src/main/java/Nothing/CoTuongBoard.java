/*
 * Runs one xiangqi-style board on screen. computeLayout sizes the grid from the screen, paintGrid
 * draws the lines, and paintBoard draws the pieces, any move animation and the cursor on each
 * frame. handleInput moves the cursor and calls pickTile, which either selects a piece or makes a
 * legal move on gameMap; moveTo applies a move that arrives from outside. tileStates holds a copy
 * of the squares taken before a move, so the animation can draw the old board while gameMap
 * already holds the new one. After a local move, pendingAction (2, 4 or 6) makes a later paint
 * call enterIdleState once moving is cleared, and tryAutoAdvance does the same from state 0 when
 * the side to move matches flipped.
 */
package Nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Nothing.main.Game;

/**
 * 对弈画面类
 */
public final class CoTuongBoard
{

	/** 对局 */
	private CoTuongPosition gameMap;
	/** 当前光标x位置 */
	private int cursorX;
	/** 当前光标y位置 */
	private int cursorY;
	/** 第一次选中的格子 */
	private int pendingTile;
	/** 最近一步走法 */
	private int targetIndex;

	/** 对弈状态：0 等待，1 对方已走子，2 选子，3 结束 */
	public volatile int state;
	/** 格子大小 */
	private int cellSize;
	/** 游戏画面宽度 */
	private int screenWidth;
	/** 游戏画面高度 */
	private int screenHeight;
	/** 相对X偏移 */
	private int originX;
	/** 相对Y偏移 */
	private int originY;
	/** 棋子图片 */
	private FrameImage pieceSprites;
	/** 棋子选中效果 */
	private Image selectionImage;
	/** 光标图片 */
	private Image markerImage;
	/** 光标闪动计数 */
	private short blinkFrame;
	/** 走子前的棋盘状态 */
	private byte[] tileStates;
	/** 移动动画当前X坐标 */
	private int animX;
	/** 移动动画当前Y坐标 */
	private int animY;
	/** 是否正在移动 */
	private boolean moving;
	/** 动画结束后要完成的动作 */
	private int pendingAction;
	/** true：走子由moveTo传入，播放滑动动画 */
	public static boolean selectionMade;

	/**
	 * 是否反转棋盘
	 */
	public static boolean flipped = false;

	/**
	 * 本局是否结束：false（未结束）
	 */
	public static boolean finished;

	/**
	 * yOffset is added to the y of every piece, marker and touch row, so the board content sits 7
	 * pixels below originY. boxPad trims the frame and line lengths: 2 for the large layout, 0
	 * otherwise.
	 */
	private int yOffset = 7, boxWidth, boxHeight, boxX, boxY, markerSize, boxPad = 0;
	/** 最近一次走棋的起止格子 */
	public byte[] pendingMove = null;

	/**
	 * Resets the static flags as well, and these are shared by every instance.
	 */
	public CoTuongBoard()
	{
		// -999 means no finished action is pending; the values 2, 4 and 6 are set by pickTile.
		this.pendingAction = -999;
		// 移动标识：false（未移动）
		this.moving = false;
		this.selectionMade = false;
		// 棋盘反转：false（未反转）
		this.flipped = false;
		// 本局结束：false（未结束）
		this.finished = false;
		// 动画坐标：-1（无效）
		this.animY = -1;
		this.animX = -1;
		// 当前显示的X光标位置
		this.cursorX = 0;
		// 当前显示的Y光标位置
		this.cursorY = 9;
		// Has 256 entries, the same index range as gameMap.squares, so whole-board arraycopy calls
		// of 256 fit both arrays.
		this.tileStates = new byte[256];
		// 光标闪动计数：0
		this.blinkFrame = 0;

		this.gameMap = new CoTuongPosition();

		// 状态：开始
		this.state = 0;
		// Sets up the first start position before any paint reads gameMap.squares.
		this.gameMap.loadPosition(CoTuongPosition.startPositions[0]);
		// 加载光标图片("p")
		ResourceLoader.load(Strings.boardPack);
		// The marker image is read between a load and a release of the same pack, and
		// computeLayout opens the pack again on its own.
		this.markerImage = ResourceLoader.loadImage("p");
		ResourceLoader.release();

		// The constructor must finish layout before any paint call, because every coordinate uses
		// cellSize, originX and originY.
		this.computeLayout();
	}

	/**
	 * 按屏幕尺寸计算棋盘布局并加载图片
	 */
	public final void computeLayout()
	{
		ResourceLoader.load(Strings.boardPack);
		// 游戏画面的宽度
		this.screenWidth = Game.screenWidth;
		// 游戏画面的高度
		this.screenHeight = Game.screenHeight - Game.barHeight;
		// 棋格的大小
		this.cellSize = Math.min(this.screenWidth / 9, this.screenHeight / 10);

		int imgCount = 1;
		int gfxWidth;
		int gfxHeight;
		// Example: a 240-pixel width with 300 usable rows gives min(26, 30) = 26, so at scale 1
		// this branch keeps 26 and uses sprite set 1 at 22 pixels. A 176 width with 188 rows gives
		// min(19, 18) = 18, so the else branch forces 13 with set 3 at 12 pixels.
		if (this.cellSize >= 26 * Layout.scale)
		{
			this.cellSize = 26 * Layout.scale;
			gfxWidth = 22;
			gfxHeight = 22;
			this.markerSize = 6;
			this.boxPad = 2;
		}
		else
		{
			this.markerSize = 4;
			imgCount = 3;

			if (Layout.scale == 1)
			{
				this.cellSize = 13;
			}
			gfxWidth = 12;
			gfxHeight = 12;
			this.boxPad = 0;
		}
		// At scale 2 the sprite set is always set 1 at 20 pixels (40 after scaling), even when the
		// small branch left cellSize as computed.
		if (Layout.scale == 2)
		{
			imgCount = 1;
			gfxWidth = 20;
			gfxHeight = 20;
		}
		// There are 8 gaps between the 9 files and 9 gaps between the 10 ranks, plus 8 pixels of
		// frame; with cellSize 26 this gives 216 by 242.
		this.boxWidth = (this.cellSize << 3) + 8;
		this.boxHeight = this.cellSize * 9 + 8;

		// 加载棋子图片
		this.pieceSprites = FrameImage.loadFromResource("p"
				+ imgCount, gfxWidth * Layout.scale, gfxHeight * Layout.scale);

		// 加载选中效果图片
		this.selectionImage = ResourceLoader.loadImage("s" + imgCount);
		ResourceLoader.release();
		// 计算坐标偏移
		int totalW = cellSize * 9;
		// Together with totalW, this centers a 9 by 10 cell area. Example: (240 - 234) / 2 = 3 for
		// originX.
		int totalH = cellSize * 10;
		// 计算相对X偏移
		this.originX = (screenWidth - totalW) / 2;
		// 计算相对Y偏移
		this.originY = (screenHeight - totalH) / 2;
		// 棋盘边框绘制起始：x
		this.boxX = this.originX + this.cellSize / 2 - 3;

		// 棋盘边框绘制起始：y
		this.boxY = this.originY + this.cellSize / 2 + 3;
	}

	/**
	 * 轮到本方时进入选子状态
	 */
	public final void tryAutoAdvance()
	{
		boolean myTurn;
		if (this.state == 0)
		{

			// The side with sideToMove 0 advances here only when the board is flipped, and the
			// other side only when it is not. Any state other than 0 is left alone.
			if (this.gameMap.sideToMove == 0)
			{
				myTurn = this.flipped;
			}
			else
			{
				myTurn = !this.flipped;
			}

			if (myTurn)
			{
				// 选子：2
				this.enterIdleState();
				return;
			}
		}
	}

	/**
	 * 绘制棋子、移动动画与光标
	 * 
	 * @param g
	 */
	public final void paintBoard(Graphics g)
	{
		// While moving, the frame shows only pieces (no cursor or highlights) and returns early
		// until the slide reaches its end.
		if (moving)
		{
			// Without selectionMade, the frame redraws the pre-move snapshot with the moving piece
			// still on its source square. It returns without clearing moving.
			if (!this.selectionMade)
			{
				int initTile;
				int selectedTile = CoTuongPosition.moveSource(targetIndex);
				if (flipped)
				{
					initTile = CoTuongPosition.flipSquare(selectedTile);
				}
				else
				{
					initTile = selectedTile;
				}
				// 起始格中心坐标
				int initCenterX = originX
						+ (CoTuongPosition.fileX(initTile) - 3)
						* cellSize + cellSize / 2;
				int initCenterY = originY
						+ (CoTuongPosition.rankY(initTile) - 3)
						* cellSize + cellSize / 2;

				// Skips the source square so the moving piece is drawn only once, after this loop.
				// Piece codes 9 to 15 map to frames 0 to 6, codes above 16 map to frames 7 and up,
				// and 16 draws nothing.
				for (int pos = 0; pos < 256; pos++)
				{
					if (!CoTuongPosition.isInBoard(pos)
							|| pos == selectedTile)
					{
						continue;
					}
					byte markerType = tileStates[pos];
					if (markerType > 0)
					{
						if (markerType > 8 && markerType < 16)
						{
							this.drawPieceAt(markerType - 9, pos, g);
						}

						if (markerType > 16)
						{
							this.drawPieceAt(markerType - 10, pos, g);
						}
					}
				}

				byte pieceType = tileStates[selectedTile];
				if (pieceType > 0)
				{
					if (pieceType > 8 && pieceType < 16)
					{
						pieceType -= 9;
					}

					if (pieceType > 16)
					{
						pieceType -= 10;
					}
				}
				pieceSprites.drawFrame(pieceType,
						initCenterX + 1,
						initCenterY + 1 + yOffset,
						0,
						Graphics.HCENTER | Graphics.VCENTER,
						g);
				return;
			}

			// 滑动动画：从起始格移向目标格
			int fromTile = CoTuongPosition.moveSource(this.targetIndex);
			int toTile = CoTuongPosition.moveDest(this.targetIndex);
			// Start and end are top-left corners of cells. They are mapped through flipSquare when
			// flipped, so the slide follows the displayed board.
			int fromDisplay = flipped ? CoTuongPosition.flipSquare(fromTile) : fromTile;
			int startX = this.originX + (CoTuongPosition.fileX(fromDisplay) - 3) * this.cellSize;
			int startY = this.originY + (CoTuongPosition.rankY(fromDisplay) - 3) * this.cellSize;
			int toDisplay = flipped ? CoTuongPosition.flipSquare(toTile) : toTile;
			int endX = this.originX + (CoTuongPosition.fileX(toDisplay) - 3) * this.cellSize;
			int endY = this.originY + (CoTuongPosition.rankY(toDisplay) - 3) * this.cellSize;
			// -1 marks that no slide is under way, so the first frame starts the sprite at the
			// source cell.
			if (this.animX == -1)
			{
				this.animX = startX;
				this.animY = startY;
			}
			// The kind is read from the destination of the current board, because makeMove has
			// already moved the piece there. Subtracting 17 (not 10) maps both sides onto kinds 0
			// to 6.
			byte movingType = this.gameMap.squares[toTile];
			if (movingType > 8 && movingType < 16)
			{
				movingType -= 9;
			}
			if (movingType > 16)
			{
				movingType -= 17;
			}
			// Example: with cellSize 26 the step is 6, so a one-cell straight move goes 6, 12, 18,
			// 24 and is then clamped to 26 on the fifth frame.
			int step = this.cellSize / 4;
			switch (movingType)
			{
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
				if (startX < endX)
				{
					if (this.animX + step < endX)
					{
						this.animX += step;
					}
					else
					{
						this.animX = endX;
					}
				}
				else if (startX > endX)
				{
					if (this.animX - step > endX)
					{
						this.animX -= step;
					}
					else
					{
						this.animX = endX;
					}
				}
				if (startY < endY)
				{
					if (this.animY + step < endY)
					{
						this.animY += step;
					}
					else
					{
						this.animY = endY;
					}
				}
				else if (startY > endY)
				{
					if (this.animY - step > endY)
					{
						this.animY -= step;
					}
					else
					{
						this.animY = endY;
					}
				}
				break;
			// Example: a move of one cell across and two down with cellSize 26 and step 6 gives y
			// of 12, 24, 36, 48 and then 52, and x of 6, 12, 18, 24 and then 26. Both axes land on
			// the same frame.
			case 3:
				// 走日字：长边方向每次移动两倍步长
				if (Math.abs(endX - startX) < Math.abs(endY - startY))
				{
					if (startX < endX)
					{
						if (this.animX + step < endX)
						{
							this.animX += step;
						}
						else
						{
							this.animX = endX;
						}
					}
					else if (startX > endX)
					{
						if (this.animX - step > endX)
						{
							this.animX -= step;
						}
						else
						{
							this.animX = endX;
						}
					}
					if (startY < endY)
					{
						if (this.animY + step < endY)
						{
							this.animY += step * 2;
						}
						else
						{
							this.animY = endY;
						}
					}
					else if (startY > endY)
					{
						if (this.animY - step > endY)
						{
							this.animY -= step * 2;
						}
						else
						{
							this.animY = endY;
						}
					}
					break;
				}
				if (startX < endX)
				{
					if (this.animX + step < endX)
					{
						this.animX += step * 2;
					}
					else
					{
						this.animX = endX;
					}
				}
				else if (startX > endX)
				{
					if (this.animX - step > endX)
					{
						this.animX -= step * 2;
					}
					else
					{
						this.animX = endX;
					}
				}
				if (startY < endY)
				{
					if (this.animY + step < endY)
					{
						this.animY += step;
					}
					else
					{
						this.animY = endY;
					}
				}
				else if (startY > endY)
				{
					if (this.animY - step > endY)
					{
						this.animY -= step;
					}
					else
					{
						this.animY = endY;
					}
				}
				break;
			default:
				break;
			}

			for (int pos2 = 0; pos2 < 256; pos2++)
			{
				if (!CoTuongPosition.isInBoard(pos2)
						|| pos2 == fromTile)
				{
					continue;
				}
				byte markerType = tileStates[pos2];

				if (markerType > 0)
				{
					if (markerType > 8
							&& markerType < 16)
					{
						this.drawPieceAt(markerType - 9, pos2, g);
					}

					if (markerType > 16)
					{
						this.drawPieceAt(markerType - 10, pos2, g);
					}
				}
			}

			// The frame comes from the snapshot so the sliding sprite keeps the look it had before
			// the move. It is drawn after the other pieces so it stays on top.
			int frameType = tileStates[fromTile];
			if (frameType > 0)
			{
				if (frameType > 8 && frameType < 16)
				{
					frameType -= 9;
				}

				if (frameType > 16)
				{
					frameType -= 10;
				}
			}
			// 绘制移动中的棋子与选中效果
			pieceSprites.drawFrameAt(frameType,
					this.animX + 1, this.animY + 1 + yOffset,
					0, g);
			g.drawImage(selectionImage, this.animX + 1, this.animY + 1 + yOffset, 0);

			// Only when both axes reach the exact end point does the slide stop. Codes 2, 4 and 6
			// are kept so the next frame's else branch can run enterIdleState.
			if (this.animX == endX && this.animY == endY)
			{
				if (this.pendingAction != 2
						&& this.pendingAction != 4
						&& this.pendingAction != 6)
				{
					this.pendingAction = -999;
				}
				this.animX = -1;
				this.animY = -1;
				this.moving = false;
			}
			else
			{
				return;
			}
		}
		else
		{
			// This runs on a frame after a local move's slide has ended. It resets pendingAction
			// so state changes only once per move.
			if (this.pendingAction == 2
					|| this.pendingAction == 4
					|| this.pendingAction == 6)
			{
				this.enterIdleState();
				this.pendingAction = -999;
			}
		}

		this.tryAutoAdvance();

		for (int pos = 0; pos < 256; pos++)
		{
			if (!CoTuongPosition.isInBoard(pos))
			{
				continue;
			}
			byte markerType;
			// 非选子状态使用当前棋盘
			if (this.state != 2)
			{
				markerType = this.gameMap.squares[pos];
			}
			else
			{
				markerType = tileStates[pos];
			}

			if (markerType > 0)
			{
				if (markerType > 8 && markerType < 16)
				{
					this.drawPieceAt(markerType - 9, pos, g);
				}

				if (markerType > 16)
				{
					this.drawPieceAt(markerType - 10, pos, g);
				}
			}
		}

		// 绘制最近一步走法或第一次选中效果
		int selectedTile = 0;
		int targetTile = 0;
		// A nonzero targetIndex marks the last move: a filled square on its source and a red frame
		// on its destination. Otherwise the red frame marks the piece picked first.
		if (this.targetIndex > 0)
		{
			selectedTile = CoTuongPosition.moveSource(this.targetIndex);
			targetTile = CoTuongPosition.moveDest(this.targetIndex);
			this.drawPiece(g, (short) 0x3, selectedTile);
			this.drawPiece(g, (short) 0x2, targetTile);
		}
		else if (this.pendingTile > 0)
		{
			this.drawPiece(g, (short) 0x2, this.pendingTile);
		}

		// 光标所在的格子
		int markerTile = CoTuongPosition.coordXY(
				this.cursorX + 3, this.cursorY + 3);

		// The +3 in coordXY matches the -3 used when squares are turned back into screen columns.
		// flipSquare maps the displayed cell to the real square.
		if (flipped)
		{
			markerTile = CoTuongPosition.flipSquare(markerTile);
		}

		// Away from highlighted squares, the test on bit 8 picks the steady marker or the blinking
		// one, and the choice is reversed when flipped.
		if (markerTile != selectedTile
				&& markerTile != targetTile
				&& markerTile != this.pendingTile)
		{
			if (flipped)
			{
				if ((this.gameMap.squares[markerTile] & 8) != 0)
				{
					this.drawPiece(g, (short) 0x0,
							markerTile);
				}
				else
				{
					this.drawPiece(g, (short) 0x1,
							markerTile);
				}
			}
			else
			{
				if ((this.gameMap.squares[markerTile] & 8) == 0)
				{
					this.drawPiece(g, (short) 0x0,
							markerTile);
				}
				else
				{
					this.drawPiece(g, (short) 0x1,
							markerTile);
				}
			}
		}
		else
		{
			// 已选中的格子
			this.drawPiece(g, (short) 0x0, markerTile);
		}

	}

	/**
	 * 选取光标处的格子：选中己方棋子或尝试走子
	 */
	private void pickTile()
	{
		// 获取当前光标所在的格子
		int cursorTile = CoTuongPosition.coordXY(
				this.cursorX + 3, this.cursorY + 3);

		// Turns the displayed cursor cell into the real square, so selection works the same on a
		// flipped board.
		if (flipped)
		{
			cursorTile = CoTuongPosition.flipSquare(cursorTile);
		}

		// 光标处是走子方的棋子：记为第一次选中的格子
		if ((this.gameMap.squares[cursorTile]
				& CoTuongPosition.sideTag(this.gameMap.sideToMove)) != 0)
		{
			this.targetIndex = 0;
			this.pendingTile = cursorTile;
			return;
		}

		// Records the attempted from and to squares even when nothing is selected yet; it is set
		// to null again when the move is rejected.
		this.pendingMove = new byte[2];
		pendingMove[0] = (byte) pendingTile;
		pendingMove[1] = (byte) cursorTile;

		boolean moved;
		// pendingTile is kept after a rejected target, so the player can try another destination
		// without selecting again.
		if (this.pendingTile > 0)
		{
			moved = false;
			int indexMove = CoTuongPosition.encodeMove(pendingTile, cursorTile);

			if (this.gameMap.isLegalMove(indexMove))
			{

				int toTile = CoTuongPosition.moveDest(indexMove);
				// The captured piece must be read before makeMove, which overwrites the
				// destination square.
				byte captured = this.gameMap.squares[toTile];

				// 保存走子前的棋盘状态
				System.arraycopy(this.gameMap.squares, 0,
						this.tileStates, 0, 256);
				if (this.gameMap.makeMove(indexMove))
				{
					// 处理吃子
					if (captured > 0)
					{
						this.gameMap.clearHistory();
					}
					this.moving = true;
					// 将军：6，吃子：4，普通走子：2
					this.pendingAction =
							this.gameMap.inCheck() ?
									6 : captured
									> 0 ? 4 : 2;
					if (this.pendingAction
							== 6)
					{
						BattleScreen.showBubble(Strings.checkSound,
								65, -1);
					}

					moved = true;
					this.pendingTile = 0;
					this.targetIndex = indexMove;
				}
			}
			if (moved)
			{
				return;
			}
		}
		// 不可以移动，提示玩家
		BattleScreen.showBubble(Strings.illegalMoveSound, 65, -1);
		pendingMove = null;
	}

	/**
	 * 绘制棋盘线与边框
	 * 
	 * @param g
	 */
	public final void paintGrid(Graphics g)
	{
		// 重设相对坐标
		g.translate(-g.getTranslateX(), -g
				.getTranslateY());
		// 先画浅色偏移层，再画深色层
		for (int i = 1; i >= 0; i--)
		{
			int paddingDelta = 0;
			if (i == 0)
			{
				g.setColor(0x652A04);
				paddingDelta = 1;
			}
			else
			{
				g.setColor(0xCC760F);
			}
			g.drawRect(this.boxX + i, this.boxY + i,
					boxWidth - boxPad, boxHeight - boxPad);
			g.drawRect(this.boxX + 1 + i, this.boxY + 1
					+ i, boxWidth - 1 - boxPad - paddingDelta, boxHeight - 1
					- boxPad - paddingDelta);

			// 河界两侧的竖线
			g.fillRect(this.boxX + 3 + i, this.boxY
					+ 3 + 4 * cellSize, 1, cellSize);
			g.fillRect(this.boxX + 3 + i + 8
					* cellSize, this.boxY + 3 + 4
					* cellSize, 1, cellSize);

			for (int half = 0; half < 2; half++)
			{
				for (int col = 0; col < 9; col++)
				{
					g.fillRect(this.boxX + 3 + i + col
							* cellSize, this.boxY + 3
							+ i + half * 5 * cellSize, 1,
							cellSize << 2);
				}
				for (int row = 0; row < 5; row++)
				{
					g.fillRect(this.boxX + 3 + i, this.boxY
							+ 3 + i + row * cellSize + half
							* 5 * cellSize, boxWidth - 5 - boxPad,
							1);
				}
			}

			// The clip cuts the marks on the two edge files to their inner half, so nothing is
			// drawn outside the frame.
			g.setClip(this.boxX + 3, 0, boxWidth - 6,
					boxHeight);
			// 兵位标记
			for (int idx = 0; idx < 5; idx++)
			{
				// Soldier marks sit on every second file, at rank 3 in the dark pass and rank 6 in
				// the light pass.
				this.drawCorners(g, this.boxX + 3
						+ (idx << 1) * cellSize, this.boxY
						+ 3 + cellSize * 3 + i * 3 * cellSize);
			}
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

			// This square and the palace diagonals use the dark colour that drawCorners leaves
			// set. Each pass draws one palace, at rows 0 to 2 or 7 to 9.
			g.fillRect(this.boxX + 2 + 4 * cellSize,
					this.boxY + 2 + this.cellSize + i * 7
							* cellSize, 3, 3);
			// 九宫斜线 NW-SE
			g.drawLine(this.boxX + 3 + 3 * cellSize,
					this.boxY + 3 + i * 7 * cellSize, this.boxX
							+ 3 + 5 * cellSize, this.boxY
							+ 3 + 2 * cellSize + i * 7 * cellSize);
			// 九宫斜线 SW-NE
			g.drawLine(this.boxX + 3 + 3 * cellSize, this.boxY
							+ 3 + 2 * cellSize + i * 7 * cellSize,
					this.boxX + 3 + 5 * cellSize,
					this.boxY + 3 + i * 7 * cellSize);

			// 炮位标记
			this.drawCorners(g, this.boxX + 3
					+ cellSize, this.boxY + 3
					+ (cellSize << 1) + i * 5 * cellSize);
			this.drawCorners(g, this.boxX + 3
					+ cellSize + 6 * cellSize, this.boxY + 3
					+ (cellSize << 1) + i * 5 * cellSize);
		}
	}

	/**
	 * 绘制交叉点四角标记
	 * 
	 * @param g
	 * @param i
	 * @param j
	 */
	private void drawCorners(Graphics g, int i, int j)
	{
		// Draws the light pass offset by one pixel, then the dark pass, matching paintGrid.
		for (int k = 1; k >= 0; k--)
		{
			if (k == 0)
			{
				g.setColor(0x652A04);
			}
			else
			{
				g.setColor(0xCC760F);
			}

			for (int row = 0; row < 2; row++)
			{
				for (int col = 0; col < 2; col++)
				{
					// Each quadrant gets one horizontal and one vertical tick of markerSize.
					// Example: with markerSize 6, the left tick spans x - 7 to x - 2 and the right
					// one starts at x + 2.
					g.fillRect(i - 1 - markerSize + row
									* (markerSize
											+ 3) + k,
							j - 2 + (col << 2) + k,
							markerSize, 1);
					g.fillRect(i - 2 + (row << 2) + k,
							j - 1 - markerSize +
									col * (markerSize + 3) + k,
							1, markerSize);
				}
			}
		}
	}

	/**
	 * 绘制格子标记
	 * 
	 * @param g
	 * @param type
	 *            : 0 光标，1 闪动光标，2 选中框，3 起始格
	 * @param idx
	 *            : 格子
	 */
	private void drawPiece(Graphics g, short type, int idx)
	{
		int displayIdx;
		if (flipped)
		{
			displayIdx = CoTuongPosition.flipSquare(idx);
		}
		else
		{
			displayIdx = idx;
		}

		int x = originX
				+ (CoTuongPosition.fileX(displayIdx) - 3)
				* cellSize;
		int y = originY
				+ (CoTuongPosition.rankY(displayIdx) - 3)
				* cellSize;

		switch (type)
		{
		case 0:
			g.drawImage(markerImage, x + cellSize / 2 - 3,
					y + cellSize / 2
							+ yOffset,
					Graphics.TOP
							| Graphics.LEFT);
			break;
		case 1:
			// 光标上下闪动
			this.blinkFrame = (short) ((this.blinkFrame + 1) % 6);
			if (this.blinkFrame < 3)
			{
				g.drawImage(markerImage, x + cellSize / 2
						-3,
						y + cellSize / 2
						+yOffset,
				Graphics.TOP
				| Graphics.LEFT);
			}
			else
			{
				g.drawImage(markerImage, x + cellSize / 2
						-3,
						y + cellSize / 2
						+3
						+yOffset,
				Graphics.TOP
				| Graphics.LEFT);
			}
			break;
		case 2:
			// 红色选中框
			g.setColor(0xe20000);
			g.drawRect(x, y
					+yOffset
					, cellSize,
					cellSize);
			g.drawRect(x + 1, y
					+1
					+yOffset
					, cellSize - 2,
					cellSize - 2);
			break;
		case 3:
			// 起始格：实心方块
			g.setColor(0x652A04);
			g.fillRect(x + cellSize / 4, y
					+ cellSize / 4
					+yOffset
					,
					cellSize / 2, cellSize / 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 在格子上绘制棋子
	 * 
	 * @param frame
	 *            棋子图片帧
	 */
	private void drawPieceAt(int frame, int pos, Graphics g)
	{
		int posFlip = flipped ? CoTuongPosition.flipSquare(pos)
				: pos;
		int x = this.originX + (CoTuongPosition.fileX(posFlip) - 3)
				* this.cellSize;
		int y = this.originY + (CoTuongPosition.rankY(posFlip) - 3)
				* this.cellSize;
		// At a cell size of 18 the sprite is centred exactly; every other size shifts it one pixel
		// right and down.
		if (cellSize == 18)
		{
			pieceSprites.drawFrame(frame, x + this.cellSize / 2,
					y + this.cellSize / 2
							+ yOffset
					,
					0,
					Graphics.HCENTER
							| Graphics.VCENTER, g);
		}
		else
		{
			// 偏移一个像素
			pieceSprites.drawFrame(frame, x + this.cellSize / 2
					+1
					, y + this.cellSize / 2
							+yOffset
							+1
					,
					0,
					Graphics.HCENTER
							| Graphics.VCENTER, g);
		}
	}

	/**
	 * 检测游戏是否结束
	 */
	public final boolean isFinished()
	{
		if (this.gameMap.isMated())
		{
			finished = true;
			this.state = 0x3;
			return true;
		}
		else
		{
			int repStatus;
			// 重复局面
			if ((repStatus = gameMap.repetitionStatus(0x3)) > 0)
			{
				// A repetition always ends play with state 3, but finished is set only when
				// repetitionValue is below -9800.
				if (this.gameMap.repetitionValue(repStatus) < -9800)
				{
					finished = true;
				}
				this.state = 0x3;
				return true;
			}
			else
			{
				// 步数达到100：结束
				int limit = this.gameMap.moveNum;
				// The game stops only when moveNum equals exactly 100; finished is left unchanged.
				if (limit == 100)
				{
					this.state = 0x3;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 进入选子状态
	 */
	private void enterIdleState()
	{
		// 判定是否结束
		if (this.isFinished())
		{
			return;
		}
		//选子状态：2
		this.state = 0x2;
		// 保存对局状态
		System.arraycopy(this.gameMap.squares, 0, this.tileStates,
				0, 256);
	}

	/**
	 * 执行一步传入的走子并播放移动动画
	 */
	public final void moveTo(int fromX, int fromY)
	{
		// Square indexes sent as signed bytes come in negative above 127. Adding 256 gets them
		// back, for example -56 becomes 200.
		if (fromX < 0)
		{
			fromX += 256;
		}
		if (fromY < 0)
		{
			fromY += 256;
		}

		int toTile = CoTuongPosition
				.encodeMove(fromX, fromY);
		// 目标格原有的棋子
		byte accepted = this.gameMap.squares[CoTuongPosition
				.moveDest(toTile)];
		// The move is applied with no legality check here. Capture and check are handled as in
		// pickTile, but no pendingAction is set.
		this.gameMap.makeMove(toTile);
		// 吃子
		if (accepted  > 0 )
		{
			this.gameMap.clearHistory();
		}

		// 是否将军
		if (this.gameMap.inCheck())
		{
			BattleScreen.showBubble(Strings.checkSound, 65, -1);
		}
		this.targetIndex = toTile;
		this.state = 0x1;
		if (this.state == 0x3)
		{
			this.animY = 0;
		}
		this.moving = true;
		// The static flag switches paintBoard to the sliding animation, for this move and for any
		// move made while it stays true.
		this.selectionMade = true;
	}

	/**
	 * 检测输入：键盘或者触屏
	 */
	public final void handleInput()
	{
		// 动画未结束时不处理
		if (this.moving)
		{
			return;
		}
		int dx = 0;
		int dy = 0;
		// Picks from the fire key happen only outside state 2.
		if (this.state != 0x2)
		{
			if (Game.isKeyPressed(5))
			{
				this.pickTile();
			}
		}
		/*
		 * 上下左右4个操作键
		 */
		if (Game.keys[2])
		{
			dy = -1;
		}
		// If opposite keys are both held, the later check wins: down over up, right over left.
		if (Game.keys[8])
		{
			dy = 1;
		}
		if (Game.keys[4])
		{
			dx = -1;
		}
		if (Game.keys[6])
		{
			dx = 1;
		}
		// Adding 9 (or 10) before the modulo keeps the value non-negative. Example: moving left
		// from column 0 gives (0 - 1 + 9) % 9 = 8.
		this.cursorX = (this.cursorX + dx + 9) % 9;
		this.cursorY = (this.cursorY + dy + 10) % 10;

		// 触摸事件处理
		if (Game.pointerDown)
		{
			if (Game.popup != null
					|| Game.scrollMenu.visible)
			{
				return;
			}

			int edge = 0;
			int numpadHeight = 0;

			if (Game.screenWidth > 200)
			{
				edge = 8;
				numpadHeight = 8;
			}
			else
			{
				edge = 4;
				numpadHeight = 4;
			}

			// The hit area reaches half a cell past the grid. Integer division truncates toward
			// zero, so a tap 5 pixels left of originX gives -5 / 26 = 0, the first file.
			if (Game.hitTest(
					this.originX - this.cellSize / 2,
					originY + numpadHeight + yOffset
							- this.cellSize / 2,
					boxWidth + edge + this.cellSize,
					boxHeight + 10 + this.cellSize))
			{
				this.cursorX = (Game.pointerX - this.originX) / this.cellSize;
				this.cursorY = (Game.pointerY - this.originY - yOffset) / this.cellSize;
				// A tap in the margin past the last file or rank chooses the edge square.
				if (this.cursorX > 8)
				{
					this.cursorX = 8;
				}
				if (this.cursorY > 9)
				{
					this.cursorY = 9;
				}

				// Touch picks also need a state other than 2; the tracker is reset only when a
				// pick was made.
				if (this.state != 0x2)
				{
					this.pickTile();
					Game.touchTracker.reset();
				}
			}
		}
	}

}
