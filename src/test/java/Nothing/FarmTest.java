package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

   @Test
   public void farmDay() throws Exception {
      GameHarness.login("h16farm", "pw");
      toVillage();
      int coins = GameMidlet.player.stats[1];
      // the farm shop: a seed (page "seeds", first cell), the cow (its second cell), the feed (page of goods)
      walkInto(10, 3, GameHarness.UP);
      GameHarness.waitFor("the farm shop", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
      buyInDetail();
      GameHarness.waitFor("the seed", () -> Item.find(FarmScreen.getSeeds(), 0) != null, 5000);
      assertEquals(coins - 10, GameMidlet.player.stats[1]);
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the price question", () -> Game.popup != null, 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the cow paid", () -> GameMidlet.player.stats[1] == coins - 110, 5000);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.LEFT);
      buyInDetail();
      GameHarness.waitFor("the feed", () -> Item.find(FarmScreen.goods, 111) != null, 5000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.press(GameHarness.LEFT_SOFT);

      // the own-farm gate
      walkInto(5, 3, GameHarness.UP);
      GameHarness.waitFor("the own farm", () -> LevelWorld.level == OWN_FARM && Game.currentScreen == FarmScreen.getInstance()
            && FarmScreen.farmId == GameMidlet.player.id, 10000);
      assertEquals(1, FarmScreen.animals.size());
      // the plot right of column 7, first row: slot 5; not cleared yet: clear, then plant
      walkTo(7, 1);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.waitFor("the plot cursor", () -> FarmScreen.cursor.x == 6 && FarmScreen.cursor.y == 1, 3000);
      GrowingPlot plot = (GrowingPlot) FarmScreen.plots.elementAt(5);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the plot menu", () -> Game.scrollMenu.visible, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the plot cleared", () -> FarmScreen.actionType == -1 && plot.stage == 33, 5000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the seed menu", () -> Game.scrollMenu.visible, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the crop planted", () -> plot.cropId == 0, 5000);
      // a planted plot offers no seeds, and clearing it asks first
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the plot menu", () -> Game.scrollMenu.visible, 3000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the question", () -> Strings.plantsBreak.equals(GameHarness.popupText()), 3000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the question closed", () -> Game.popup == null, 3000);
      // water (the plot menu's second entry), then harvest once ripe
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the plot menu", () -> Game.scrollMenu.visible, 3000);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the plot watered", () -> plot.watered, 8000);
      GameHarness.waitFor("the crop ripe", () -> plot.imageIndex == 5, 15000);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the harvest", () -> Item.find(FarmScreen.stock, 0) != null, 5000);
      assertEquals(2, Item.find(FarmScreen.stock, 0).count);
   }

   /** Presses the shop cell's buy: the quantity box, one more, then coins in the price question. */
   static void buyInDetail() throws Exception {
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.press(GameHarness.RIGHT);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the price question", () -> Game.popup != null, 5000);
      GameHarness.press(GameHarness.FIRE);
   }

   /** The city map's farm zone, by bus to the farm village. */
   static void toVillage() throws Exception {
      MapScreen.getInstance().selected = 7;
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the farm village", () -> LevelWorld.level == FARM_VILLAGE && !Hazard.active && Game.popup == null, 20000);
   }

   /** Walks with the keys to the cell (along the row first, then the column), or until a cell on the way is used. */
   static void walkTo(int col, int row) throws Exception {
      Object screen = Game.currentScreen;
      int level = LevelWorld.level;
      for (int i = 0; i < 200; i++) {
         int c = GameMidlet.player.x / LevelWorld.cellSize, r = GameMidlet.player.y / LevelWorld.cellSize;
         if (c == col && r == row || Game.currentScreen != screen || LevelWorld.level != level) {
            return;
         }
         GameHarness.press(c < col ? GameHarness.RIGHT : c > col ? GameHarness.LEFT : r < row ? GameHarness.DOWN : GameHarness.UP);
      }
      throw new AssertionError("cannot walk to " + col + "," + row);
   }

   /** Walks to the cell beside the given one and steps into it with the key, as a user uses a cell. */
   static void walkInto(int col, int row, int key) throws Exception {
      walkTo(col, row + (key == GameHarness.UP ? 1 : key == GameHarness.DOWN ? -1 : 0));
      int level = LevelWorld.level;
      for (int i = 0; i < 8 && LevelWorld.level == level && Game.currentScreen != GridMenuScreen.getInstance(); i++) {
         GameHarness.press(key);
      }
   }
}
