package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * Issue 18 against the stand-in: the clothes shop (J21), the city shops (J22), recharge and
 * transfer (J23), the lucky wheel (J25), and the rules they rest on.
 */
public class ShopTest {
   /**
    * Every test here uses this one account, so balances carry over and each test reads them before
    * acting.
    */
   private static final String NAME = "h18shop";
   /**
    * Set by enterWorld and read by clothesShop to check the return to the same level.
    */
   private static int worldLevel;

   /** Logs in (or stays), and cancels a menu left open over the city map, as a user would. */
   private static void login() throws Exception {
      GameHarness.login(NAME, "pw");
      // The menu may have been left open by an earlier test.
      if (Game.scrollMenu.active) {
         GameHarness.press(GameHarness.RIGHT_SOFT);
      }
   }

   /** Opens the city map's menu (left soft key) and chooses its row: 2 warehouse, 5 items. */
   private static void cityMenu(int row) throws Exception {
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the city map menu", () -> Game.scrollMenu.active, 3000);
      // Row is the number of Down presses from the first row.
      for (int i = 0; i < row; i++) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.FIRE);
   }

   /** From the city map, enters zone 1 of the world. */
   private static void enterWorld() throws Exception {
      login();
      // zone 1 (region 13); the cursor keys step it while held, so the test puts it there itself
      MapScreen.getInstance().selected = 1;
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the world", () -> Game.currentScreen == CityMapScreen.getInstance() && LevelWorld.level == 13
            && Game.popup == null, 10000);
      worldLevel = LevelWorld.level;
   }

   /** Acts on the first cell of the type, as the world does when the player walks onto it. */
   private static void useCell(int type) {
      for (int i = 0; i < LevelWorld.cellTypes.length; i++) {
         if (LevelWorld.cellTypes[i] == type) {
            // Cell index to the pixel centre of the cell: with mapWidth 20 and cellSize 16, cell
            // 45 (column 5, row 2) is tapped at 88, 40.
            int x = i % LevelWorld.mapWidth * LevelWorld.cellSize + LevelWorld.cellSize / 2;
            int y = i / LevelWorld.mapWidth * LevelWorld.cellSize + LevelWorld.cellSize / 2;
            Game.mapView.handleTap(x, y);
            return;
         }
      }
      // A level without the cell fails the test here, rather than tapping nothing.
      throw new AssertionError("no cell of type " + type + " on level " + LevelWorld.level);
   }

   /** J21: the clothes shop cell, its counter, an item bought with coins and worn at once, then back out. */
   @Test
   public void clothesShop() throws Exception {
      enterWorld();
      // The peer enters the area before the player leaves the shop, so it is present to receive
      // the 51 sent on the return.
      PeerClient peer = new PeerClient("h18peer", 1);
      peer.enter(worldLevel, 24, 24);
      useCell(57);
      GameHarness.waitFor("the clothes shop", () -> Game.currentScreen == ItemPickerScreen.getInstance() && LevelWorld.level == 57
            && Game.popup == null, 10000);
      useCell(27);
      ItemPickerScreen picker = ItemPickerScreen.getInstance();
      GameHarness.waitFor("the picker", () -> picker.centerCommand != null, 3000);
      ItemDef shirt = (ItemDef) picker.items.elementAt(0);
      // the second shirt tried on, Back, then the counter again: the first is the one tried on
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      useCell(27);
      GameHarness.waitFor("the picker again", () -> picker.centerCommand != null, 3000);
      assertEquals("the first shirt tried on", shirt.itemId, ItemTable.findItem(shirt.slotKind, ((Unit) field(picker, "previewUnit")).items).itemId);
      // Coins are read before Fire, so the wait below expects exactly the first price to be taken.
      int coins = GameMidlet.player.stats[0];
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the price question", () -> Game.popup != null, 3000);
      // The first choice of the price question is the coin price.
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the purchase", () -> GameMidlet.player.stats[0] == coins - shirt.prices[0], 5000);
      assertEquals("worn in its slot", shirt.itemId, ItemTable.findItem(shirt.slotKind, GameMidlet.player.items).itemId);
      GameHarness.waitFor("the message", () -> "Bought.".equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      useCell(9);
      GameHarness.waitFor("the way out question", () -> Game.popup != null, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the world again", () -> Game.currentScreen == CityMapScreen.getInstance() && LevelWorld.level == worldLevel, 10000);
      // another player in the area sees the player come back wearing it
      boolean seen = false;
      // Each 51 packet is [int id][UTF name][byte count][count item shorts]. Other players'
      // packets are skipped, and the loop stops at the player's first one or after 5 s with none.
      for (java.io.DataInputStream in; !seen && (in = peer.next(51, 5000)) != null; ) {
         if (in.readInt() == GameMidlet.player.id) {
            in.readUTF();
            for (int n = in.readByte(); n > 0; n--) {
               seen |= in.readShort() == shirt.itemId;
            }
            break;
         }
      }
      // Closed before the assertion, so a failure does not leave the peer's socket open.
      peer.close();
      assertTrue("the others see the new item", seen);
   }

   /** J22: an item of the bag sold (the city map's Warehouse), then a building bought from the world's building list. */
   @Test
   public void cityShop() throws Exception {
      login();
      cityMenu(2);
      GameHarness.waitFor("the bag", () -> Game.currentScreen == GridMenuScreen.getInstance()
            && GridMenuScreen.getInstance().itemPages[0].size() > 0, 5000);
      int coins = GameMidlet.player.stats[0];
      int count = GameMidlet.player.items.size();
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the sell question", () -> Strings.sellItemQuestion.equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      // Any rise in coins counts as the sale, because the test does not fix the sell price.
      GameHarness.waitFor("the sale", () -> GameMidlet.player.stats[0] > coins, 5000);
      assertEquals("gone from the bag", count - 1, GameMidlet.player.items.size());
      GameHarness.waitFor("the message", () -> "Sold.".equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the city map again", () -> GameHarness.onCityMap() && Game.popup == null, 3000);

      enterWorld();
      useCell(77);
      GameHarness.waitFor("the building list", () -> Game.currentScreen == GridMenuScreen.getInstance(), 3000);
      int before = GameMidlet.player.stats[0];
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the buy question", () -> Strings.buyQuestion.equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      // The building costs 500 coins.
      GameHarness.waitFor("the building bought", () -> GameMidlet.player.stats[0] == before - 500, 5000);
   }

   /** From the room list a lobby cell opens: Back to the lobby, its Recharge row (the fifth), the list the stand-in sends. */
   private static void rechargeFromRoomList() throws Exception {
      GameHarness.waitFor("the room list", () -> Game.currentScreen == RoomListScreen.getInstance() && Game.popup == null, 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the lobby", () -> Game.currentScreen == LevelSelectScreen.getInstance(), 3000);
      // From the first row, four Right presses reach the fifth row, Recharge.
      for (int i = 0; i < 4; i++) {
         GameHarness.press(GameHarness.RIGHT);
      }
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the recharge list", () -> Game.currentScreen == TransferMenu.getInstance() && Game.popup == null, 5000);
   }

   /** J23: the lobby's Recharge row, the list the stand-in sends, the card form's checks, a card refused as unpaid. */
   @Test
   public void recharge() throws Exception {
      enterWorld();
      // what the world's lobby cell (74) does
      CityMapScreen.pendingId = LevelWorld.level;
      CityMapScreen.getInstance().onChooseAction(2);
      rechargeFromRoomList();
      TransferMenu list = TransferMenu.getInstance();
      // the rows are stepped with the keys, wrapping: Up from the first row is the last (the link)
      GameHarness.press(GameHarness.UP);
      assertEquals("the link row", 3, list.mode);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the question before the link opens", () -> Strings.leaveGameJoinQuestion.equals(GameHarness.popupText()), 3000);
      // The question's second choice; the list stays open, because the next Down wraps from row 3
      // to row 0.
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.press(GameHarness.DOWN);
      assertEquals("the card row", 0, list.mode);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the card form", () -> Game.activeDialog == FormDialog.instance, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the empty serial refused", () -> Strings.serialErrors[0].equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      // A serial with an empty card number, so only the second check fails.
      GameHarness.fillForm(new String[] {"12345", ""});
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the empty card number refused", () -> Strings.serialErrors[1].equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.FIRE);
      // The typed text fills the card number, the field left empty above.
      GameHarness.type("67890");
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the card refused as unpaid", () -> GameHarness.popupText() != null && GameHarness.popupText().startsWith("Not paid"), 5000);
   }

   /**
    * J23 transfer rows: the recharge row of the lobby opened from the farm village (level 25, its
    * third notice cell) lists the two directions; an empty amount is ignored, and an amount goes out
    * with its row's direction (the stand-in moves it between its two purses).
    */
   @Test
   public void transferRows() throws Exception {
      login();
      FarmTest.toVillage();
      int coins = GameMidlet.player.stats[0];
      FarmTest.walkTo(4, 2);
      FarmTest.walkInto(18, 1, GameHarness.UP);
      rechargeFromRoomList();
      // Down wraps over exactly two rows only while there are two transfer modes.
      assertEquals(Strings.transferModes.length, 2);
      // Down steps over the two rows, wrapping back to the first (main to farm account)
      GameHarness.press(GameHarness.DOWN);
      assertEquals(1, TransferMenu.getInstance().mode);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(0, TransferMenu.getInstance().mode);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the amount", () -> Game.activeDialog == Game.inputDialog, 3000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      // With no amount, the left soft key leaves the input open instead of sending.
      assertTrue("an empty amount is ignored", Game.activeDialog == Game.inputDialog);
      GameHarness.press('1');
      GameHarness.press('2');
      GameHarness.press(GameHarness.LEFT_SOFT);
      // Twelve coins leave the main purse: 1000 becomes 988.
      GameHarness.waitFor("moved to the farm account", () -> GameMidlet.player.stats[0] == coins - 12, 5000);
      GameHarness.waitFor("the message", () -> GameHarness.popupText() != null && GameHarness.popupText().startsWith("Moved 12"), 3000);
      GameHarness.press(GameHarness.FIRE);
      // closed, the list returns to the lobby, whose Back leaves the session
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the lobby again", () -> Game.currentScreen == LevelSelectScreen.getInstance(), 3000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the main menu", () -> Game.currentScreen == MainMenuScreen.getInstance(), 8000);
   }

   /** J25: the items list offers the lucky draw; used, the wheel opens, spins, and shows the stand-in's prizes. */
   @Test
   public void luckyWheel() throws Exception {
      login();
      cityMenu(5);
      GameHarness.waitFor("the item picker", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
      // The lucky draw is expected as the first entry of the first page.
      MenuEntry draw = (MenuEntry) GridMenuScreen.getInstance().itemPages[0].elementAt(0);
      assertEquals(Strings.luckyDraw, draw.label);
      draw.action.run();
      GameHarness.waitFor("the use question", () -> Game.popup != null, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the wheel", () -> Game.currentScreen == AimWheelScreen.getInstance(), 3000);
      // Coins are read after the wheel opens and before the spin, so the final check is taken from
      // this value.
      int coins = GameMidlet.player.stats[0];
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.press(GameHarness.FIRE);
      // The dust of the spin flies up: a grain's fall (row) starts at 0..-6 and grows by one a
      // frame, as its age (padding) does.
      boolean[] downward = new boolean[1];
      // dustFlies runs on every poll and always returns true, so it gathers downward grains during
      // the whole wait without deciding it.
      GameHarness.waitFor("the spin", () -> dustFlies(downward) && Game.currentScreen == AimWheelScreen.getInstance()
            && AimWheelScreen.getInstance().leftCommand != null
            && Strings.close.equals(AimWheelScreen.getInstance().leftCommand.label), 15000);
      assertFalse("the dust flies up", downward[0]);
      AimWheelScreen wheel = AimWheelScreen.getInstance();
      // lockedAngle must lie in 91..270: 180 sends 90.
      int sent = (Integer) field(wheel, "lockedAngle") - 90;
      assertTrue("the angle sent lies in 0..180", sent > 0 && sent <= 180);
      // The spin must be a multiple of 600: 1200/20 is 60 and 60 % 30 is 0, while 1220 gives 61 %
      // 30 = 1.
      assertEquals("the wheel stops on a slice edge", 0, (Integer) field(wheel, "spin") / 20 % 30);
      Vector shots = (Vector) field(wheel, "shots");
      Position center = (Position) field(wheel, "center");
      assertEquals("three prizes", 3, shots.size());
      int coinPrizes = 0;
      for (int i = 0; i < 3; i++) {
         ItemData prize = (ItemData) shots.elementAt(i);
         assertTrue("a prize slot left of the hub", prize.x < center.x);
         // Only prizes of kind 2 change the coin count, by their value.
         coinPrizes += prize.kind == 2 ? prize.value : 0;
      }
      // the slots at 150, 180 and 210 degrees: above, level with and below the hub
      assertTrue(((ItemData) shots.elementAt(0)).y < center.y);
      assertEquals(center.y, ((ItemData) shots.elementAt(1)).y);
      assertTrue(((ItemData) shots.elementAt(2)).y > center.y);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the map again", () -> Game.currentScreen != AimWheelScreen.getInstance(), 3000);
      // With 1000 coins and 30 won in prizes, 980 is left after the 50 ticket.
      assertEquals("the ticket's price taken, the coins won added", coins - 50 + coinPrizes, GameMidlet.player.stats[0]);
   }

   /** Notes in downward[0] a grain of the wheel's dust that started downward; always true. */
   private static boolean dustFlies(boolean[] downward) throws Exception {
      synchronized (Game.class) {
         Vector dust = (Vector) field(AimWheelScreen.getInstance(), "particles");
         for (int i = 0; i < dust.size(); i++) {
            PanelCell grain = (PanelCell) dust.elementAt(i);
            // A grain counts as downward when its row is already ahead of its age.
            downward[0] |= grain.row > grain.padding;
         }
      }
      return true;
   }

   private static Object field(Object o, String name) throws Exception {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /**
    * The rules of buying: the price question offers only the currencies an item has a price in
    * (and Cancel); the stand-in takes an item only for as much as the player holds.
    */
   @Test
   public void priceRules() throws Exception {
      login();
      ItemDef ticket = ItemTable.getItem((short) 23);
      ItemDef hat = ItemTable.getItem((short) 22);
      ItemPickerScreen.showItemDetail(ticket);
      // The number of choices is the currencies the item has a price in, plus Cancel.
      assertEquals("coins and Cancel", 2, ((Vector) field(Game.popup, "choices")).size());
      // The second of two choices is Cancel.
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the question closed", () -> Game.popup == null, 3000);
      ItemPickerScreen.showItemDetail(hat);
      assertEquals("coins, gold and Cancel", 3, ((Vector) field(Game.popup, "choices")).size());
      int coins = GameMidlet.player.stats[0];
      int gold = GameMidlet.player.stats[2];
      // The second choice on the hat is its gold price, prices[1].
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.FIRE);
      // The test accepts either outcome, since the gold left by earlier tests varies.
      if (gold < hat.prices[1]) {
         GameHarness.waitFor("the refusal", () -> "Not enough gold.".equals(GameHarness.popupText()), 3000);
         assertEquals(gold, GameMidlet.player.stats[2]);
      } else {
         GameHarness.waitFor("the purchase in gold", () -> GameMidlet.player.stats[2] == gold - hat.prices[1], 3000);
      }
      // Neither a refusal nor a gold purchase may touch the coins.
      assertEquals("no coins taken", coins, GameMidlet.player.stats[0]);
      GameHarness.press(GameHarness.FIRE);
   }
}
