package Nothing;

import Nothing.main.Game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The room list of a table game (packet 6): one row per room with its number, its class and how
 * many players are in it. Choosing a room asks for its board list (7), which BoardListScreen shows;
 * Back returns to the game lobby.
 */
public final class RoomListScreen extends BaseScreen {
   private static RoomListScreen instance;
   /** Index of the game whose rooms are listed, into Strings.gameNamesShort. */
   private static int game;
   private Vector rooms = new Vector();
   private int listX, listY, listWidth, viewHeight;

   public static RoomListScreen getInstance() {
      if (instance == null) {
         instance = new RoomListScreen();
      }
      return instance;
   }

   /**
    * Called when a game's handler is installed: the game's name titles the lists and the table,
    * and screen is the table that the board the player joins will show.
    */
   public static void setTitle(int gameIndex, BattleScreen screen) {
      game = gameIndex;
      MessageDispatcher.table = screen;
      TableTitle.mapTitle = Strings.gameNamesShort[gameIndex];
   }

   public RoomListScreen() {
      centerCommand = new MenuEntry(Strings.select, 0);
      rightCommand = new MenuEntry(Strings.back, 1);
   }

   /**
    * The vector is kept as given; a selection past its end, e.g. row 5 of 3 rooms, falls back to
    * row 0.
    */
   public final void setItems(Vector items) {
      rooms = items;
      if (mode >= rooms.size()) {
         mode = 0;
      }
   }

   public final void show() {
      super.show();
      Game.hideLoading();
      // 20 pixels of margin across; the height leaves out the bottom bar and 20 more.
      listWidth = Game.screenWidth - 20;
      MenuPanel.getInstance().setup(Strings.roomList + " - " + Strings.gameNamesShort[game], listWidth,
            Game.screenHeight - Game.barHeight - 20, 1);
      MenuPanel panel = MenuPanel.getInstance();
      listX = panel.x;
      // Rows start below the panel header plus padding; the view loses the header and the padding
      // above and below.
      listY = panel.y + MenuPanel.headerHeight + Layout.padding;
      viewHeight = panel.height - MenuPanel.headerHeight - 2 * Layout.padding;
      // Item width equals content width, so the list has exactly one column.
      Game.scrollState.setLayout(listX, listY, listWidth, BaseScreen.rowHeight, listWidth,
            rooms.size() * BaseScreen.rowHeight, listWidth, viewHeight, rooms.size());
      // Must come after setLayout, which resets the scroll to the top.
      Game.scrollState.setSelection(mode);
   }

   /** A tap selects a row; a tap on the selected row enters the room. */
   public final void setMode(int row, boolean activate) {
      // Compared before mode is updated, so only a second tap on the same row enters it.
      if (activate && row == mode) {
         onCommand(0);
      }
      mode = row;
   }

   public final void handleInput() {
      // Keys move the selection only when there are rows.
      if (rooms.size() > 0) {
         stepRows(rooms.size());
      }
      super.handleInput();
   }

   public final void onCommand(int command) {
      if (command == 0) {
         // An empty list or a stale selection sends nothing.
         if (mode < rooms.size()) {
            RoomEntry room = (RoomEntry) rooms.elementAt(mode);
            // The loading indicator stays up until show() hides it again.
            Game.showLoading();
            GameConnection.getInstance().sendRoomSelect(room.number);
         }
      } else if (command == 1) {
         // Stops the touch list before leaving, so it takes no further taps.
         Game.scrollState.active = false;
         LevelSelectScreen.getInstance().show();
      }
   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      Game.background.fill(g);
      MenuPanel.getInstance().paint(g);
      g.setClip(listX, listY, listWidth, viewHeight);
      // Rows are drawn in list coordinates; the exact inverse is applied after the loop.
      g.translate(listX, listY - ScrollState.scrollOffset);
      int rowHeight = BaseScreen.rowHeight;
      // Centres text in a row, e.g. row 20 and font 12 give 4.
      int textY = (rowHeight - Layout.fontHeight) / 2;
      // The highlight is hidden while the list is being dragged.
      if (!touchScrolling && rooms.size() > 0) {
         Game.panel.drawHighlight(g, 2 * Layout.scale, mode * rowHeight, listWidth - 4 * Layout.scale, rowHeight);
      }
      for (int i = 0; i < rooms.size(); i++) {
         RoomEntry room = (RoomEntry) rooms.elementAt(i);
         String name = Strings.roomPrefix + room.number;
         // A type outside the names table shows the room number alone.
         if (room.type >= 0 && room.type < Strings.roomTypes.length) {
            name = name + " - " + Strings.roomTypes[room.type];
         }
         Game.font.drawString(g, name, 6 * Layout.scale, i * rowHeight + textY, 0);
         Game.font.drawString(g, String.valueOf(room.players), listWidth - 8 * Layout.scale, i * rowHeight + textY, 1);
      }
      if (rooms.size() == 0) {
         Game.font.drawString(g, Strings.empty, listWidth / 2, textY, 2);
      }
      g.translate(-listX, ScrollState.scrollOffset - listY);
      // Drawn after the translation is undone, so the bar uses screen coordinates.
      Scrollbar.getInstance().setMetrics(rooms.size() * rowHeight, viewHeight);
      Scrollbar.getInstance().setOffset(ScrollState.scrollOffset, ScrollState.scrollTarget);
      Scrollbar.getInstance().paint(g, listX + listWidth - 5 * Layout.scale, listY);
      super.paint(g);
   }
}
