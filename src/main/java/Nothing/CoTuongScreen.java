/*
 * The CoTuong table screen, a lazily created BattleScreen singleton that owns a static
 * CoTuongBoard. refreshSlots starts a game: it sets every grid cell to -1, sets the turn deadline,
 * builds the board and its pre-drawn background, and flips the board when the opponent moves
 * first. onPacket restarts the deadline on each move and applies the opponent's moves. onHide
 * sends a pending or final move. While playing, paint draws the board over the buffered
 * background; otherwise it draws the map view.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoTuongScreen extends BattleScreen {
    private static CoTuongScreen instance;
    /**
     * Every cell is set to -1 at each game start.
     */
    private int[][] cellGrid = new int[20][20];
    /**
     * Drops by one each update. While it is above 0, the menu lines are drawn.
     */
    private int timer;
    /**
     * Static and null until the first refreshSlots. layout, handleInput and paint check it before
     * use.
     */
    private static CoTuongBoard board;
    private static String pendingText = null;

    public static CoTuongScreen getInstance() {
        if (instance == null) {
            return instance = new CoTuongScreen();
        }
        return instance;
    }

    /**
     * When a board exists, its state goes back to 0, it gets a chance to advance and re-lay itself
     * out, and then the background buffer is redrawn to match.
     */
    public final void layout() {
        super.layout();
        if (board != null) {
            board.state = 0;
            board.tryAutoAdvance();
            board.computeLayout();
            createBuffer();
        }
    }

    public final void refreshSlots(int pendingId, int timeout) {
        BattleScreen.playing = true;
        rightCommand = BattleScreen.cmdFire;
        leftCommand = BattleScreen.cmdDefault;
        this.pendingId = pendingId;
        BattleScreen.phase = timeout;
        int i = 0;
        while (i < 20) {
            int j = 0;
            while (j < 20) {
                cellGrid[i][j] = -1;
                j++;
            }
            i++;
        }
        // The deadline is in milliseconds. For example, a timeout of 30 gives now + 30000.
        BattleScreen.deadline = System.currentTimeMillis() + 1000 * timeout;
        board = new CoTuongBoard();
        createBuffer();
        // If the local player does not move first, the static flipped flag is set before the
        // bubble is shown.
        if (pendingId == GameMidlet.player.id) {
            BattleScreen.showBubble(Strings.youFireFirst, 65, -1);
        } else {
            CoTuongBoard.flipped = true;
            BattleScreen.showBubble(Strings.enemyFireFirst, 65, -1);
        }
        board.state = 0;
    }

    public final void handleInput() {
        // The board takes its keys before the soft keys, and before they are flushed.
        if (BattleScreen.playing && board != null) {
            board.handleInput();
        }
        super.handleInput();
        Game.flushInput();
    }

    public final void onHide() {
        Game.flushInput();
        // Reads board with no null check. A finished board sends its pending move through sendMove
        // with fixed leading values. Otherwise the move goes through sendPosition and is then
        // cleared. Both paths reset pendingId to -1 first.
        if (CoTuongBoard.finished || board.pendingMove != null) {
            pendingId = -1;
            if (board.isFinished()) {
                GameConnection.getInstance().sendMove(6, 10, 1, 0, board.pendingMove[0], board.pendingMove[1]);
            } else {
                GameConnection.getInstance().sendPosition(board.pendingMove[0], board.pendingMove[1]);
                board.pendingMove = null;
            }
        }
    }

    public final void update() {
        if (timer > 0) {
            timer--;
        }
        super.update();
        updateTurn();
    }

    public final void paint(Graphics g) {
        paintOverlay(g);
        super.paint(g);
    }

    public final void paintOverlay(Graphics g) {
        if (!BattleScreen.playing) {
            Game.mapView.render(g);
            paintUnits(g);
            g.translate(0, 0);
            paintHud(g);
        } else {
            BaseScreen.drawBackground(g);
            g.drawImage(BaseScreen.backgroundBuffer, 0, 0, 0);
            if (board != null) {
                board.paintBoard(g);
            }
            paintNames(g);
        }
        int y;
        Game.resetGraphics(g);
        if (timer > 0) {
            y = Game.screenHeight - 65;
            // Draws from 65 px above the screen bottom upward, so the last menu item is the lowest
            // line.
            int i = BattleScreen.menuItems.size() - 1;
            while (i >= 0) {
                Game.font.drawString(g, (String) BattleScreen.menuItems.elementAt(i), 10, y, 0);
                y -= Layout.lineHeight;
                i--;
            }
            return;
        }
    }

    /**
     * The buffer is taller than the screen by bottomMargin. Tiles are drawn first, then the board
     * grid on top.
     */
    private static void createBuffer() {
        // Needs board to be set, because paintGrid is called on it at the end.
        Image img = Image.createImage(Game.screenWidth, Game.screenHeight + BaseScreen.bottomMargin);
        BaseScreen.backgroundBuffer = img;
        Graphics g = img.getGraphics();
        BaseScreen.drawTiles(g);
        board.paintGrid(g);
    }

    /**
     * Every move packet restarts the deadline. A move by the local player only sets selectionMade,
     * while others move the board.
     */
    public final void onPacket(int playerId, byte targetX, byte targetY, int pendingId) {
        // phase holds the seconds per turn set by refreshSlots.
        BattleScreen.deadline = System.currentTimeMillis() + 1000 * BattleScreen.phase;
        this.pendingId = pendingId;
        if (playerId == GameMidlet.player.id) {
            CoTuongBoard.selectionMade = true;
        } else {
            board.moveTo(targetX, targetY);
        }
    }
}
