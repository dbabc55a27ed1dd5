package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * J19, the farm: from the city map's farm zone to the farm village (shop, own-farm gate), the own
 * farm (clear, plant, water, harvest; an animal fed and collected from), and the sale of the goods
 * in the shop, against the stand-in; then the rules the farm's screen rests on.
 */
public class FarmTest {
   static final int FARM_VILLAGE = 25, OWN_FARM = 24;
   /** A rerun of the job starts over as a new player: the stand-in keeps the last one's farm. */
   static int attempt;

   @Test
   public void farmDay() throws Exception {
      // A new name for each rerun, so the farm starts empty.
      GameHarness.login("h16farm" + attempt++, "pw");
      // a rerun in this program: the client asks for the farm's inventory (coins) only while it holds no stock
      FarmScreen.stock = null;
      toVillage();
      GameHarness.waitFor("the coins", () -> GameMidlet.player.stats[1] > 0, 5000);
      int coins = GameMidlet.player.stats[1];
      // the farm shop: a seed (page "seeds", first cell), the cow (its second cell), the feed (page of goods)
      walkInto(10, 3, GameHarness.UP);
      GameHarness.waitFor("the farm shop", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
      buyInDetail();
      GameHarness.waitFor("the seed", () -> Item.find(FarmScreen.getSeeds(), 0) != null, 5000);
      // the quantity box keeps its count from the last buy in this program (one more each time)
      int afterSeeds = GameMidlet.player.stats[1];
      // Seeds cost 10 each at the box's quantity: a quantity of 3 takes 30 coins.
      assertEquals(coins - 10 * GridMenuScreen.getQuantity(), afterSeeds);
      // One step right is the cow's cell, bought at 100 coins after its price question.
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the price question", () -> Game.popup != null, 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the cow paid", () -> GameMidlet.player.stats[1] == afterSeeds - 100, 5000);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.LEFT);
      buyInDetail();
      GameHarness.waitFor("the feed", () -> Item.find(FarmScreen.goods, 111) != null, 5000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the village again", () -> Game.currentScreen != GridMenuScreen.getInstance(), 5000);

      // the own-farm gate
      walkInto(5, 3, GameHarness.UP);
      GameHarness.waitFor("the own farm", () -> LevelWorld.level == OWN_FARM && Game.currentScreen == FarmScreen.getInstance()
            && FarmScreen.farmId == GameMidlet.player.id, 10000);
      assertEquals(1, FarmScreen.animals.size());
      // five minutes on the farm: the farm is asked for again (its plots come anew)
      Vector shownPlots = FarmScreen.plots;
      Field lastSave = FarmScreen.class.getDeclaredField("lastSaveTime");
      lastSave.setAccessible(true);
      // Putting the last save 301 s back, just past five minutes, makes the farm be asked for
      // again; the plots Vector being replaced shows the answer arrived.
      lastSave.setLong(FarmScreen.getInstance(), System.currentTimeMillis() - 301000L);
      GameHarness.waitFor("the farm synced", () -> FarmScreen.plots != shownPlots, 5000);
      // facing a plot of the first row (its area starts at column 1: the slot is column - 1); it is
      // not cleared yet: clear, then plant
      walkTo(7, 1);
      // Up to five presses left, until the cursor stands on a plot (x of -1 means no plot).
      for (int i = 0; i < 5 && FarmScreen.cursor.x == -1; i++) {
         GameHarness.press(GameHarness.LEFT);
      }
      assertEquals(1, FarmScreen.cursor.y);
      GrowingPlot plot = (GrowingPlot) FarmScreen.plots.elementAt(FarmScreen.cursor.x - 1);
      // The tile before clearing; a change of stage shows the clearing is done.
      int unclearedTile = plot.stage;
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.clear);
      GameHarness.waitFor("the plot cleared", () -> FarmScreen.actionType == -1 && plot.stage != unclearedTile, 5000);
      GameHarness.press(GameHarness.FIRE);
      choose("Crop");
      // Crop 0 is the seed bought in the shop.
      GameHarness.waitFor("the crop planted", () -> plot.cropId == 0, 5000);
      // a planted plot offers no seeds, and clearing it asks first
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.clear);
      GameHarness.waitFor("the question", () -> Strings.plantsBreak.equals(GameHarness.popupText()), 3000);
      // Right moves to No, so the planted crop must stay.
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the question answered No", () -> Game.popup == null, 3000);
      assertEquals(0, plot.cropId);
      // water it, then harvest once ripe (the stand-in tells when)
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.watering);
      // the plot shows watered in the frame the watering ends, before the stand-in's word on it
      boolean[] atEnd = new boolean[2];
      // An entity runs inside the game's own update, so it sees the plot in the very frame the
      // watering ends; it removes itself after one look.
      Game.entities.addElement(new ScreenEntity() {
         public void update() {
            if (FarmScreen.actionType == -1 && !atEnd[0]) {
               atEnd[0] = true;
               atEnd[1] = plot.watered;
               remove();
            }
         }

         public void paint(Graphics g) {
         }
      });
      GameHarness.waitFor("the watering's end", () -> atEnd[0], 5000);
      assertTrue(atEnd[1]);
      GameHarness.waitFor("the plot watered", () -> plot.watered, 8000);
      // Frame 5 is ripe.
      GameHarness.waitFor("the crop ripe", () -> plot.imageIndex == 5, 15000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the harvest", () -> Item.find(FarmScreen.stock, 0) != null, 5000);
      assertEquals(2, Item.find(FarmScreen.stock, 0).count);

      // the cow: selected when near, fed from its menu (it eats the thrown feed), then its product
      // collected at its barn slot
      MovingUnit cow = (MovingUnit) FarmScreen.animals.elementAt(0);
      walkTo(10, 3);
      // Each press steps along the larger gap to the cow, which may itself be walking; the press
      // count is capped at 100.
      for (int i = 0; i < 100 && !(LevelWorld.selectedUnit == cow && FarmScreen.cursor.x == -1); i++) {
         int dx = cow.x - GameMidlet.player.x, dy = cow.y - GameMidlet.player.y;
         GameHarness.press(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? GameHarness.RIGHT : GameHarness.LEFT) : dy > 0 ? GameHarness.DOWN : GameHarness.UP);
      }
      GameHarness.waitFor("the cow selected", () -> LevelWorld.selectedUnit == cow && FarmScreen.cursor.x == -1, 3000);
      GameHarness.press(GameHarness.FIRE);
      choose("Feed");
      // the cow ends the walk it is on, rests, then goes for the feed
      GameHarness.waitFor("the cow fed", () -> cow.cooldown > 0, 60000);
      // The barn slot at (16, 2) is entered from below.
      walkInto(16, 2, GameHarness.UP);
      GameHarness.waitFor("the milk", () -> Item.find(FarmScreen.stock, 50) != null, 5000);

      // back to the farm village through the farm menu's seed store (the city map); the shop's
      // products page sells
      GameHarness.press(GameHarness.LEFT_SOFT);
      choose(Strings.seedStore);
      GameHarness.waitFor("the city map", GameHarness::onCityMap, 20000);
      toVillage();
      walkInto(10, 3, GameHarness.UP);
      GameHarness.waitFor("the farm shop", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
      int before = GameMidlet.player.stats[1];
      // Left turns to the products page, where the stock is sold.
      GameHarness.press(GameHarness.LEFT);
      for (int sold = 0; sold < 2; sold++) {
         GameHarness.press(GameHarness.RIGHT_SOFT);
         GameHarness.waitFor("the sale question", () -> Strings.sellItemQuestion.equals(GameHarness.popupText()), 3000);
         GameHarness.press(GameHarness.FIRE);
         // The harvest and the milk are two entries, and each sale takes a whole entry.
         int stockLeft = 1 - sold;
         GameHarness.waitFor("the sale", () -> FarmScreen.stock.size() == stockLeft && Game.popup == null, 5000);
      }
      // Two of the harvest at 15 each, plus 20 for the other entry.
      assertEquals(before + 2 * 15 + 20, GameMidlet.player.stats[1]);
   }

   /**
    * The farm's pictures stored at an earlier visit are more than the server now has: the farm
    * village still opens.
    */
   @Test
   public void fewerPicturesThanStored() throws Exception {
      GameHarness.login("h16pictures", "pw");
      toVillage();
      // stored: two pictures (versions 1, 1) and the table sizes; the stand-in has one picture
      ByteArrayOutputStream stored = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(stored);
      out.writeByte(2);
      out.writeInt(1);
      out.writeInt(2);
      out.writeShort(1);
      out.writeShort(1);
      GameUtil.saveRecord("avatarDataFarm", stored.toByteArray());
      // The second stored picture gets the first one's bytes, so both records exist.
      GameUtil.saveRecord("avatarImgBigFarm1", GameUtil.loadRecord("avatarImgBigFarm0"));
      GameHarness.toMainMenu();
      // the pictures are asked about again after a log out (as the program's own log out does)
      FarmAvatarData.clearPending();
      GameHarness.login("h16pictures", "pw");
      toVillage();
   }

   /**
    * Growth (FarmScreen.updatePlot): a stage is a fifth of the grow time, ripe (frame 5) from the
    * grow time on, withered (6) past grow plus wither time, at wilt 100 or before the start; the
    * plot's tile shows whether it is watered, and an empty plot has its own tile.
    */
   @Test
   public void growthStagesAndRipeness() throws Exception {
      GameHarness.start();
      TreeInfo crop = new TreeInfo();
      // With 1 h to grow a crop ripens at 60 and withers after 60 + 120 = 180; -1, before the
      // start, counts as withered.
      crop.minutes = 1; // hours to grow: ready times count minutes, so a stage is 12
      crop.witherMinutes = 2;
      FarmAvatarData.treeInfos = new TreeInfo[] {crop};
      // A map 4 wide with 8 tiles: the plot at column 1, row 1 sits on tile 1 × 4 + 1 = 5.
      LevelWorld.mapWidth = 4;
      LevelWorld.tileIndices = new short[8];
      GrowingPlot plot = new GrowingPlot();
      plot.col = 1;
      plot.row = 1;
      plot.cropId = 0;
      FarmScreen.plots = new Vector();
      FarmScreen.plots.addElement(plot);
      int[][] readyToFrame = {{0, 0}, {11, 0}, {12, 1}, {59, 4}, {60, 5}, {180, 5}, {181, 6}, {-1, 6}};
      for (int[] c : readyToFrame) {
         plot.readyTime = (short) c[0];
         FarmScreen.getInstance().updatePlot(0);
         assertEquals("ready time " + c[0], c[1], plot.imageIndex);
      }
      plot.readyTime = 60;
      // A wilt of 100 withers the crop even at its ripe time.
      plot.wiltLevel = 100;
      FarmScreen.getInstance().updatePlot(0);
      assertEquals(6, plot.imageIndex);
      int dryTile = LevelWorld.tileIndices[5];
      plot.watered = true;
      FarmScreen.getInstance().updatePlot(0);
      assertTrue(LevelWorld.tileIndices[5] != dryTile);
      plot.cropId = -1;
      FarmScreen.getInstance().updatePlot(0);
      // An empty plot shows its own stage as its tile.
      assertTrue(LevelWorld.tileIndices[5] != dryTile && plot.stage == LevelWorld.tileIndices[5]);
   }

   /**
    * Feeding throws at most three at a time and only what is not yet in flight, then refuses with
    * the code's message; products collected add up in the stock, and a sale sets the coins and
    * takes the whole entry out.
    */
   @Test
   public void feedingStockAndSale() throws Exception {
      GameHarness.start();
      FarmScreen screen = FarmScreen.getInstance();
      DrawableItem feedDef = new DrawableItem();
      feedDef.spriteId = 111;
      feedDef.kind = 1;
      feedDef.flags = 5;
      FarmAvatarData.goodsDefinitions = new Vector();
      FarmAvatarData.goodsDefinitions.addElement(feedDef);
      Item feed = new Item();
      feed.id = 111;
      feed.count = 5;
      FarmScreen.feedQueues[0].removeAllElements();
      // Five in stock: the first call throws 3, the second the 2 left, and the third has nothing
      // that is not already flying.
      screen.addToQueue(feed, 0);
      assertEquals(3, FarmScreen.feedQueues[0].size());
      screen.addToQueue(feed, 0);
      assertEquals(5, FarmScreen.feedQueues[0].size());
      screen.addToQueue(feed, 0);
      assertEquals(5, FarmScreen.feedQueues[0].size());
      assertEquals(Strings.foodEmpty, GameHarness.popupText());
      // The queue, the thrown feed and the popup are cleared, so the product checks start clean.
      FarmScreen.feedQueues[0].removeAllElements();
      LevelWorld.projectiles.removeAllElements();
      Game.closePopup();

      UnitData cowType = new UnitData();
      cowType.level = 50;
      cowType.rarity = 1;
      cowType.description = "Milk";
      FarmAvatarData.farmObjects = new Vector();
      FarmAvatarData.farmObjects.addElement(cowType);
      FarmScreen.animals = new Vector();
      FarmScreen.animals.addElement(new BarnAnimal(0, (byte) 50, (byte) 0));
      FarmScreen.barnSlots = new Vector();
      FarmScreen.stock = new Vector();
      FarmScreen.collectProduct(0, 2);
      FarmScreen.collectProduct(0, 0);
      FarmScreen.collectProduct(0, 3);
      // 2 + 0 + 3 collected add up to 5 in one entry.
      assertEquals(5, Item.find(FarmScreen.stock, 50).count);
      // The sale sets the coins to 1234 instead of adding to them, and drops entry 50 whole.
      screen.finishSale(100, 1234, (short) 50);
      assertEquals(1234, GameMidlet.player.stats[1]);
      assertEquals(null, Item.find(FarmScreen.stock, 50));
   }

   /** The shop cell's buy: its quantity box, one more, coins in the price question, the box closed. */
   static void buyInDetail() throws Exception {
      // The soft key opens the quantity box, right adds one, and the soft key again buys.
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the price question", () -> Game.popup != null, 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the price question closed", () -> Game.popup == null, 5000);
      GameHarness.press(GameHarness.LEFT_SOFT);
   }

   /** In the farm's scroll menu, moves to the entry whose label starts with the text and takes it. */
   static void choose(String label) throws Exception {
      GameHarness.waitFor("the menu with " + label, () -> Game.scrollMenu.active, 3000);
      Field items = ScrollMenu.class.getDeclaredField("items"), selected = ScrollMenu.class.getDeclaredField("selectedIndex");
      items.setAccessible(true);
      selected.setAccessible(true);
      Vector entries = (Vector) items.get(Game.scrollMenu);
      // The loop runs to size inclusive, one full lap, so every entry is looked at whichever one
      // is selected first.
      for (int i = 0; i <= entries.size(); i++) {
         if (((MenuEntry) entries.elementAt(selected.getInt(Game.scrollMenu))).label.startsWith(label)) {
            GameHarness.press(GameHarness.FIRE);
            return;
         }
         GameHarness.press(GameHarness.DOWN);
      }
      throw new AssertionError("no " + label + " in the menu");
   }

   /** The city map's farm zone, by bus to the farm village. */
   static void toVillage() throws Exception {
      // Zone 7 of the city map is the farm.
      MapScreen.getInstance().selected = 7;
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the farm village", () -> LevelWorld.level == FARM_VILLAGE && !Vehicle.active && Game.popup == null, 20000);
   }

   /**
    * Walks with the keys to the cell (along the row first, then the column; the other way round
    * while a step along the row is blocked), or until a cell on the way is used.
    */
   static void walkTo(int col, int row) throws Exception {
      Object screen = Game.currentScreen;
      int level = LevelWorld.level;
      boolean columnFirst = false;
      for (int i = 0; i < 200; i++) {
         int x = GameMidlet.player.x, c = x / LevelWorld.cellSize, r = GameMidlet.player.y / LevelWorld.cellSize;
         if (c == col && r == row || Game.currentScreen != screen || LevelWorld.level != level) {
            return;
         }
         // The walker goes along the row unless it is already in the column, or a step along the
         // row just failed.
         boolean alongRow = c != col && (r == row || !columnFirst);
         GameHarness.press(alongRow ? (c < col ? GameHarness.RIGHT : GameHarness.LEFT) : r < row ? GameHarness.DOWN : GameHarness.UP);
         // An unchanged x means the row step was blocked, so the next press goes along the column;
         // the flag clears after one column step.
         columnFirst = alongRow && x == GameMidlet.player.x;
      }
      throw new AssertionError("cannot walk to " + col + "," + row + " from " + GameMidlet.player.x / LevelWorld.cellSize + ","
            + GameMidlet.player.y / LevelWorld.cellSize);
   }

   /** Walks to the cell beside the given one and steps into it with the key, as a user uses a cell. */
   static void walkInto(int col, int row, int key) throws Exception {
      // Stands on the neighbour opposite the key: UP into (10, 3) stands at (10, 4).
      walkTo(col + (key == GameHarness.LEFT ? 1 : key == GameHarness.RIGHT ? -1 : 0),
            row + (key == GameHarness.UP ? 1 : key == GameHarness.DOWN ? -1 : 0));
      int level = LevelWorld.level;
      // Up to 12 presses, stopping once a level change or the shop shows the cell was used.
      for (int i = 0; i < 12 && LevelWorld.level == level && Game.currentScreen != GridMenuScreen.getInstance(); i++) {
         GameHarness.press(key);
      }
   }
}
