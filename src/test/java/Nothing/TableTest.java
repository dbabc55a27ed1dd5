package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import Nothing.main.Game;

/**
 * J12 the game lobby, J13 the room and board lists, J14 the table, as a user goes through them
 * against the stand-in (its ready opponent, and a second player, TablePeer, where a rule needs
 * one); and the rules they rest on: start refused with no ready seat, the owner's controls, and
 * table packets of another board dropped.
 */
public class TableTest {
   /** Lobby index of each game (LevelSelectScreen, Strings.levelNames). */
   static final int TIEN_LEN = 0, PHOM = 1;

   private static int lobbyIndex() throws Exception {
      Field f = LevelSelectScreen.class.getDeclaredField("selectedIndex");
      f.setAccessible(true);
      return f.getInt(LevelSelectScreen.getInstance());
   }

   /**
    * From the city map: the world's game cell action (what cells 74/75 call) opens a room list,
    * whose Back is the lobby; there the game at index is chosen. Returns on its room list.
    */
   static void openGame(int index) throws Exception {
      // Action 2 always opens the Caro room list first, and the chosen game is picked from the
      // lobby behind it.
      CityMapScreen.getInstance().onChooseAction(2);
      GameHarness.waitFor("the Caro room list", () -> Game.currentScreen == RoomListScreen.getInstance() && Game.popup == null, 8000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the lobby", () -> Game.currentScreen == LevelSelectScreen.getInstance(), 5000);
      // Index must be a lobby index, or this loop never ends.
      while (lobbyIndex() != index) {
         GameHarness.press(lobbyIndex() > index ? GameHarness.LEFT : GameHarness.RIGHT);
      }
      GameHarness.press(GameHarness.LEFT_SOFT);
      // Only two game indexes are known; any index other than TIEN_LEN is expected to be Phom.
      BattleScreen table = index == TIEN_LEN ? (BattleScreen) TienLenScreen.getInstance() : PhomScreen.getInstance();
      GameHarness.waitFor("the game's room list", () -> Game.currentScreen == RoomListScreen.getInstance()
            && MessageDispatcher.table == table && Game.popup == null, 8000);
   }

   /** On the room list: chooses the room, then the board (Down and Fire); returns on the table. */
   static void join(int room, int board) throws Exception {
      // Room and board must exist in the lists, or these loops never end.
      while (RoomListScreen.getInstance().mode != room) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the board list", () -> Game.currentScreen == BoardListScreen.getInstance()
            && BoardListScreen.getInstance().category == room && Game.popup == null, 8000);
      while (BoardListScreen.getInstance().mode != board) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      waitForTable();
   }

   static void waitForTable() throws Exception {
      GameHarness.waitFor("the table", () -> Game.currentScreen == MessageDispatcher.table && Game.popup == null
            && Game.activeDialog == null && MessageDispatcher.table.leftCommand == BattleScreen.cmdDefault, 8000);
   }

   static Unit seatOf(String name) {
      // Looks only at the first maxUnits seats and returns null when no seat carries the name.
      for (int i = 0; i < BattleScreen.maxUnits; i++) {
         Unit u = (Unit) BattleScreen.units.elementAt(i);
         if (name.equals(u.label)) {
            return u;
         }
      }
      return null;
   }

   private static Vector menuLabels() throws Exception {
      GameHarness.waitFor("the menu", () -> Game.scrollMenu.active, 5000);
      Field f = ScrollMenu.class.getDeclaredField("items");
      f.setAccessible(true);
      Vector labels = new Vector();
      Vector items = (Vector) f.get(Game.scrollMenu);
      for (int i = 0; i < items.size(); i++) {
         labels.addElement(((MenuEntry) items.elementAt(i)).label);
      }
      return labels;
   }

   /** The text of the bubble over the unit (its wrapped lines joined again), or null. */
   static String bubble(Unit u) {
      if (u.bubble == null) {
         return null;
      }
      StringBuffer text = new StringBuffer(u.bubble.lines[0]);
      for (int i = 1; i < u.bubble.lines.length; i++) {
         text.append(' ').append(u.bubble.lines[i]);
      }
      return text.toString();
   }

   /**
    * J12: the lobby lists the four games and Recharge; a game chosen installs its handler; Back
    * sends -96; a login from the main menu that follows, on the connection still up, is a new session.
    */
   @Test
   public void lobbyChoosesAGame() throws Exception {
      GameHarness.login("h13lobby", "pw");
      openGame(PHOM);
      // Four games plus the Recharge row.
      assertEquals(5, Strings.levelNames.length);
      assertSame(MessageDispatcher.INSTANCE, MainMessageHandler.getInstance().currentHandler);
      assertTrue(MessageDispatcher.INSTANCE.fallbackHandler instanceof PhomMessageHandler);
      assertEquals(4, BattleScreen.maxUnits);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the lobby", () -> Game.currentScreen == LevelSelectScreen.getInstance(), 5000);
      // Back leaves the lobby: -96, answered with -96, shows the splash, which hands over to the main menu.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the splash", () -> Game.currentScreen == SplashScreen.getInstance(), 5000);
      GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 15000);
      // The reader thread is taken before the new login; the same thread afterwards shows the
      // connection was not reopened.
      Thread reader = ServerConnection.getInstance().thread;
      GameHarness.selectMainRow(0);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the login form", () -> Game.activeDialog == FormDialog.instance, 5000);
      GameHarness.fillForm(new String[] {"h13lobby", "pw"});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.chooseLocalCity();
      GameHarness.waitFor("the city map", () -> GameHarness.onCityMap() && Game.popup == null, 10000);
      assertSame("the same connection", reader, ServerConnection.getInstance().thread);
      GameHarness.toMainMenu();
   }

   /** J13: a room and a board are chosen and joined with the board's password; both seats are filled. */
   @Test
   public void boardIsJoinedWithItsPassword() throws Exception {
      GameHarness.login("h13rooms", "pw");
      openGame(TIEN_LEN);
      Field rooms = RoomListScreen.class.getDeclaredField("rooms");
      rooms.setAccessible(true);
      // Three rooms in the list.
      assertEquals(3, ((Vector) rooms.get(RoomListScreen.getInstance())).size());
      // Another player sits at board 4 of room 1 and sets a password on it ("ad").
      TablePeer peer = new TablePeer("h13roomspeer");
      peer.join(3, 1, 4);
      ByteArrayOutputStream pw = new ByteArrayOutputStream();
      new DataOutputStream(pw).writeUTF("ad");
      peer.table(18, pw.toByteArray());
      // Waiting for -9 means the password is set before the game's player chooses the board.
      peer.expect(-9);
      // One Down from room 0 selects room 1.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the board list of room 1", () -> Game.currentScreen == BoardListScreen.getInstance()
            && BoardListScreen.getInstance().category == 1 && Game.popup == null, 8000);
      while (BoardListScreen.getInstance().mode != 4) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the password question", () -> Game.activeDialog == Game.inputDialog, 5000);
      GameHarness.press('a');
      GameHarness.press('d');
      assertEquals("ad", Game.inputDialog.getText());
      GameHarness.press(GameHarness.LEFT_SOFT);
      waitForTable();
      assertEquals(1, BattleScreen.roomNumber);
      assertEquals(4, BattleScreen.boardNumber);
      assertTrue(seatOf("h13rooms") != null && seatOf("h13roomspeer") != null);
      peer.close();
   }

   /** J14: the owner changes the bet, chats, starts the game against the stand-in and leaves to the board list. */
   @Test
   public void tableBetChatStartAndLeave() throws Exception {
      GameHarness.login("h13table", "pw");
      openGame(TIEN_LEN);
      join(0, 2);
      assertTrue(seatOf("h13table") != null && seatOf("Stand-in") != null);
      // isHidden is what these tests read as a seat's ready mark.
      assertTrue(seatOf("Stand-in").isHidden);
      // Menu > Options > Change bet: 20.
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.options);
      GameHarness.chooseMenuEntry(Strings.changeBet);
      GameHarness.waitFor("the bet input", () -> Game.activeDialog == Game.inputDialog, 5000);
      GameHarness.press('2');
      GameHarness.press('0');
      GameHarness.press(GameHarness.LEFT_SOFT);
      // The bet shows as turnCount plus the suffix: 20 becomes "20 turn".
      GameHarness.waitFor("the new bet", () -> "20 turn".equals(fieldText()) && Game.popup == null && Game.activeDialog == null, 5000);
      // A chat line: a key opens the input, the line shows over the player's own seat.
      GameHarness.press('h');
      GameHarness.waitFor("the chat input", () -> MessageInput.open, 5000);
      GameHarness.press('i');
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the line over the seat", () -> "hi".equals(bubble(seatOf("h13table"))), 5000);
      // Start: the stand-in's opponent is ready again after the bet change; the deal comes.
      GameHarness.waitFor("the opponent ready", () -> seatOf("Stand-in").isHidden, 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the deal", () -> BattleScreen.playing, 5000);
      // Menu > Exit board; leaving a game asks first.
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.exitBoard);
      GameHarness.waitFor("the question", () -> Strings.quitWarning.equals(GameHarness.popupText()), 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the board list", () -> Game.currentScreen == BoardListScreen.getInstance() && Game.popup == null, 8000);
      assertFalse(BattleScreen.playing);
   }

   private static String fieldText() throws Exception {
      Field f = BattleScreen.class.getDeclaredField("turnCount");
      f.setAccessible(true);
      return f.getInt(null) + Strings.turnSuffix;
   }

   /**
    * The rules: start is refused with the code's message while no other seat is ready (after the
    * owner kicks the stand-in's opponent); a player who is not the owner gets Ready and no owner's
    * entries; a table packet of another board is dropped.
    */
   @Test
   public void startOwnerAndBoardRules() throws Exception {
      GameHarness.login("h13rules", "pw");
      openGame(TIEN_LEN);
      join(2, 1);
      GameHarness.press(GameHarness.LEFT_SOFT);
      Vector owner = menuLabels();
      assertTrue(owner.contains(Strings.options) && owner.contains(Strings.kick));
      GameHarness.chooseMenuEntry(Strings.kick);
      GameHarness.chooseMenuEntry(seatOf("Stand-in").shortName);
      GameHarness.waitFor("the opponent gone", () -> seatOf("Stand-in") == null, 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the refusal", () -> Strings.enemyNotReady.equals(GameHarness.popupText()), 5000);
      assertFalse(BattleScreen.playing);
      GameHarness.press(GameHarness.FIRE);
      // Leave; a second player takes the board and owns it; the game's player joins it as a guest.
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.chooseMenuEntry(Strings.exitBoard);
      GameHarness.waitFor("the board list", () -> Game.currentScreen == BoardListScreen.getInstance() && Game.popup == null, 8000);
      TablePeer peer = new TablePeer("h13rulespeer");
      // The peer takes room 2 board 1 first and so owns it; Fire on the board list then joins the
      // same board as a guest.
      peer.join(3, 2, 1);
      GameHarness.press(GameHarness.FIRE);
      waitForTable();
      Field ready = BattleScreen.class.getDeclaredField("cmdReady");
      ready.setAccessible(true);
      assertSame(ready.get(null), TienLenScreen.getInstance().rightCommand);
      GameHarness.press(GameHarness.LEFT_SOFT);
      Vector guest = menuLabels();
      assertFalse(guest.contains(Strings.options) || guest.contains(Strings.kick));
      // The first right soft key takes the seat; the second, once the seat is reached, marks it
      // ready.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the seat reached", () -> seatOf("h13rules").state != 1, 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("ready", () -> seatOf("h13rules").isHidden, 5000);
      // The other player's chat with this board's bytes shows; with another board's it is dropped.
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      new DataOutputStream(line).writeUTF("same board");
      peer.table(9, line.toByteArray());
      GameHarness.waitFor("the line", () -> "same board".equals(bubble(seatOf("h13rulespeer"))), 5000);
      line.reset();
      new DataOutputStream(line).writeUTF("other board");
      Field board = TablePeer.class.getDeclaredField("board");
      board.setAccessible(true);
      // Only the board byte changes, so the packet matches this room but not this board.
      board.setByte(peer, (byte) 5);
      peer.table(9, line.toByteArray());
      // The half-second gives the packet time to arrive before the bubble is checked as unchanged.
      Thread.sleep(500);
      assertEquals("same board", bubble(seatOf("h13rulespeer")));
      peer.close();
   }
}
