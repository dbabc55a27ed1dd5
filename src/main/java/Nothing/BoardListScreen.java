package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The board list of a room (packet 7): one row per board with its number, its stake, and its
 * players against its seats; a board with a password is marked and asks for it, a board in play
 * is struck through. Choosing a board joins it (8 [b room][b board][U password]); Auto find asks
 * the server for the first board with a free seat (28); Back asks for the room list again (6).
 */
public final class BoardListScreen extends BaseScreen {
   private static BoardListScreen instance;
   /**
    * Ids passed to onCommand. CMD_PASSWORD comes back from the password dialog.
    */
   private static final int CMD_JOIN = 0, CMD_AUTO = 1, CMD_BACK = 2, CMD_PASSWORD = 3;
   /** Seat layout of the game: 0 two players, 1 four players; picks the table's first turn. */
   public static int gameMode;
   /** The room whose boards are listed. */
   public byte category;
   private Vector boards = new Vector();
   private int listX, listY, listWidth, viewHeight;
   /**
    * The board waiting for its password, cleared once the join is sent.
    */
   private BoardInfo pending;

   public static BoardListScreen getInstance() {
      if (instance == null) {
         instance = new BoardListScreen();
      }
      return instance;
   }

   public BoardListScreen() {
      leftCommand = new MenuEntry(Strings.autoFindBoard, CMD_AUTO);
      centerCommand = new MenuEntry(Strings.select, CMD_JOIN);
      rightCommand = new MenuEntry(Strings.back, CMD_BACK);
   }

   public final void setItems(Vector items) {
      // The vector is kept as given, not copied.
      boards = items;
   }

   public final void show() {
      super.show();
      Game.hideLoading();
      listWidth = Game.screenWidth - 20;
      MenuPanel.getInstance().setup(Strings.roomPrefix + category, listWidth, Game.screenHeight - Game.barHeight - 20, 1);
      MenuPanel panel = MenuPanel.getInstance();
      listX = panel.x;
      // Rows start one padding below the panel header. The view leaves one padding at the top and
      // one at the bottom.
      listY = panel.y + MenuPanel.headerHeight + Layout.padding;
      viewHeight = panel.height - MenuPanel.headerHeight - 2 * Layout.padding;
   }

   /** Keeps the selection on a listed board and lays the list out for the new boards. */
   public final void refreshSelection() {
      // mode is the selected row. Out of range it falls back to row 0, also for an empty list.
      if (mode >= boards.size() || mode < 0) {
         mode = 0;
      }
      Game.scrollState.setLayout(listX, listY, listWidth, BaseScreen.rowHeight, listWidth,
            boards.size() * BaseScreen.rowHeight, listWidth, viewHeight, boards.size());
      Game.scrollState.setSelection(mode);
   }

   /** A tap selects a row; a tap on the selected row joins the board. */
   public final void setMode(int row, boolean activate) {
      if (activate && row == mode) {
         onCommand(CMD_JOIN);
      }
      mode = row;
   }

   public final void handleInput() {
      if (boards.size() > 0) {
         stepRows(boards.size());
      }
      super.handleInput();
   }

   public final void onCommand(int command) {
      switch (command) {
         case CMD_JOIN:
            // mode may be out of range against a newly set list; then nothing is joined.
            if (mode < boards.size()) {
               choose((BoardInfo) boards.elementAt(mode));
            }
            return;
         case CMD_AUTO:
            // The server picks the first board with a free seat (28).
            Game.showLoading();
            GameConnection.getInstance().sendReady();
            return;
         case CMD_BACK:
            Game.showLoading();
            GameConnection.getInstance().sendPing();
            return;
         case CMD_PASSWORD:
            if (pending != null) {
               // pending is cleared after joining, so a repeated dialog command does not join
               // twice.
               join(pending, Game.inputDialog.getText());
               pending = null;
            }
            return;
      }
   }

   private void choose(BoardInfo board) {
      if (board.hasPassword) {
         pending = board;
         Game.inputDialog.show(Strings.passwordLabel, CMD_PASSWORD, 2);
      } else {
         // A board with no password joins with an empty string.
         join(board, "");
      }
   }

   private void join(BoardInfo board, String password) {
      Game.showLoading();
      GameConnection.getInstance().sendPlayerInfo(category, board.number, password);
   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      Game.background.fill(g);
      MenuPanel.getInstance().paint(g);
      g.setClip(listX, listY, listWidth, viewHeight);
      // Rows are drawn in list coordinates moved by the scroll offset. The matching translate back
      // comes before the scrollbar is painted.
      g.translate(listX, listY - ScrollState.scrollOffset);
      int rowHeight = BaseScreen.rowHeight;
      // textY centres one font line in a row. With rowHeight 30 and fontHeight 14 it is 8.
      int textY = (rowHeight - Layout.fontHeight) / 2;
      // No highlight is drawn for an empty list or while touchScrolling is set.
      if (!touchScrolling && boards.size() > 0) {
         Game.panel.drawHighlight(g, 2 * Layout.scale, mode * rowHeight, listWidth - 4 * Layout.scale, rowHeight);
      }
      for (int i = 0; i < boards.size(); i++) {
         BoardInfo board = (BoardInfo) boards.elementAt(i);
         int y = i * rowHeight;
         Game.font.drawString(g, (board.hasPassword ? "* " : "") + board.number + ". " + board.label, 6 * Layout.scale, y + textY, 0);
         Game.font.drawString(g, board.players + "/" + board.seats, listWidth - 8 * Layout.scale, y + textY, 1);
         if (board.playing) {
            // A board in play is struck through.
            g.setColor(0x808080);
            g.drawLine(4 * Layout.scale, y + rowHeight / 2, listWidth - 6 * Layout.scale, y + rowHeight / 2);
         }
      }
      if (boards.size() == 0) {
         Game.font.drawString(g, Strings.empty, listWidth / 2, textY, 2);
      }
      g.translate(-listX, ScrollState.scrollOffset - listY);
      Scrollbar.getInstance().setMetrics(boards.size() * rowHeight, viewHeight);
      Scrollbar.getInstance().setOffset(ScrollState.scrollOffset, ScrollState.scrollTarget);
      Scrollbar.getInstance().paint(g, listX + listWidth - 5 * Layout.scale, listY);
      super.paint(g);
   }
}
