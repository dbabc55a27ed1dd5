package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * J20, the house: from the city map's "Go home" to the house street, through the own door into
 * the house (MapEditScreen), paint the floor, buy a piece, turn and move it, open the container
 * with its password, leave and come back, log out and in again (the piece still drawn), sell it;
 * then the placement and painting rules MapEditScreen holds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HouseTest {
   /**
    * The floor and wall values are tile indices and the piece values are sprite ids, so equal
    * numbers here name different things.
    */
   private static final int BLUE_FLOOR = 1, WALL = 2, GREY_WALL = 3, OUTSIDE = 4, CHAIR = 1, TABLE = 2, PICTURE = 3;

   /**
    * The tests run in name order (houseJob, houseVisitAndGoHome, placementAndPaintRules) and share
    * one house, so each finds what the one before left.
    */
   @Test
   public void houseJob() throws Exception {
      enterHouse();
      // The spawn is a cell index: with mapWidth 10 and the player at pixel 120, 96, it is 4 * 10
      // + 5 = 45.
      int spawn = cellOf(GameMidlet.player.x, GameMidlet.player.y);

      // paint the floor where the player stands, finish, and save it when asked
      menu(Strings.decorateHouse, Strings.floorWallpaper);
      choose("Blue floor");
      GameHarness.press(GameHarness.FIRE);
      // Fire paints the cell under the cursor, which starts where the player stands.
      assertEquals(BLUE_FLOOR, LevelWorld.tileIndices[spawn]);
      // up on the top row keeps the cursor there, and the keys go on working
      cursorTo(spawn % LevelWorld.mapWidth, 0);
      GameHarness.press(GameHarness.UP);
      GameHarness.press(GameHarness.DOWN);
      assertEquals(1, MapEditScreen.getCursorY(MapEditScreen.getInstance()));
      GameHarness.press(GameHarness.RIGHT_SOFT);
      waitPopup("Save the new floor and walls?");
      GameHarness.press(GameHarness.FIRE);
      waitPopup("Saved.");
      GameHarness.press(GameHarness.FIRE);

      // buy a chair: it goes where the player stands, paid in coins
      menu(Strings.decorateHouse, Strings.buyFurniture);
      choose("Furniture");
      // An empty label matches any entry, so the first one is chosen.
      choose("");
      waitPopup("500 Coin / 5 Gold");
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the chair placed", () -> piece(CHAIR) != null, 5000);
      assertEquals(spawn, cellOf(piece(CHAIR).x, piece(CHAIR).y));
      // the shop's list stays open for the next piece: back to its groups, then closed
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.press(GameHarness.RIGHT_SOFT);

      // turn it, then move it: over the wall is refused, two cells left is taken
      menu(Strings.decorateHouse, Strings.moveSell);
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.rotate);
      // One rotate gives transform 2.
      assertEquals(2, piece(CHAIR).transform);
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.moveAction);
      // Column 0 of the spawn row is wall, so the move there is refused.
      cursorTo(0, spawn / LevelWorld.mapWidth);
      GameHarness.press(GameHarness.FIRE);
      waitPopup(Strings.cannotPutHere);
      GameHarness.press(GameHarness.FIRE);
      // Two cells to the left on the same row while the spawn column is at least 2: spawn 45 with
      // width 10 gives 43, column 3, row 4.
      int target = spawn - 2;
      cursorTo(target % LevelWorld.mapWidth, target / LevelWorld.mapWidth);
      GameHarness.press(GameHarness.FIRE);
      // The right soft key ends the move.
      GameHarness.press(GameHarness.RIGHT_SOFT);

      // the container asks for its password: a wrong one is refused, the right one opens it; its
      // password form refuses a new password typed twice differently
      menu(Strings.container);
      GameHarness.waitFor("the password prompt", () -> Game.activeDialog == Game.inputDialog, 5000);
      keypad("22");
      GameHarness.press(GameHarness.LEFT_SOFT);
      waitPopup("Wrong password.");
      GameHarness.press(GameHarness.FIRE);
      menu(Strings.container);
      GameHarness.waitFor("the password prompt", () -> Game.activeDialog == Game.inputDialog, 5000);
      // The password accepted here is the same text the form below gives as the old password.
      keypad("00");
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the container", () -> Game.currentScreen == GridMenuScreen.getInstance(), 5000);
      GameHarness.press(GameHarness.LEFT);
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.changePassword);
      GameHarness.waitFor("the password form", () -> Game.activeDialog == FormDialog.instance, 5000);
      // The fields are the old password, the new one, and a repeat that differs, so the form is
      // refused with prompt 3.
      GameHarness.fillForm(new String[] {"00", "12", "13"});
      GameHarness.press(GameHarness.FIRE);
      waitPopup(Strings.passwordPrompts[3]);
      GameHarness.press(GameHarness.FIRE);
      // The repeat field still has focus, so typing 12 makes it match the new password.
      GameHarness.type("12");
      GameHarness.press(GameHarness.FIRE);
      waitPopup("The container's password is set.");
      GameHarness.press(GameHarness.FIRE);

      // leave for the city map and come back: the house is as it was left
      menu(Strings.exitLabel);
      GameHarness.waitFor("the city map", GameHarness::onCityMap, 10000);
      enterHouse();
      assertEquals(BLUE_FLOOR, LevelWorld.tileIndices[spawn]);
      assertNotNull(piece(CHAIR));
      assertEquals(target, cellOf(piece(CHAIR).x, piece(CHAIR).y));
      assertEquals(2, piece(CHAIR).transform);

      // log out and in again in the same run: the chair is drawn (its picture, which the login drops, came again)
      GameHarness.toMainMenu();
      enterHouse();
      assertEquals(target, cellOf(piece(CHAIR).x, piece(CHAIR).y));
      // A frameIndex of -1 means the picture is not loaded yet, so the test waits until it is.
      GameHarness.waitFor("the chair's picture", () -> ItemTable.find(ItemTable.findEntry(CHAIR).iconId).frameIndex != -1, 5000);

      // sold, the chair leaves its cells free: a piece can stand there again
      menu(Strings.decorateHouse, Strings.moveSell);
      cursorTo(target % LevelWorld.mapWidth, target / LevelWorld.mapWidth);
      GameHarness.press(GameHarness.FIRE);
      choose(Strings.sell);
      waitPopup(Strings.sellItemQuestion);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the chair sold", () -> piece(CHAIR) == null, 5000);
      // A piece that is not refused at the old cell shows that selling freed its cells.
      assertFalse(placeRefused(MapEditScreen.getInstance(), CHAIR, target % LevelWorld.mapWidth, target / LevelWorld.mapWidth));
      GameHarness.press(GameHarness.RIGHT_SOFT);
   }

   /**
    * At the own door, "Visit your friend house" lists the friends living on that side of the street;
    * one chosen, their house shows (only Exit in its menu). Through its door back to the street,
    * and in at the own door: home again.
    */
   @Test
   public void houseVisitAndGoHome() throws Exception {
      enterHouse();
      PeerClient friend = new PeerClient("h17friend", 1);
      // The peer sends an accepted answer straight away, which makes the two friends without a
      // request.
      friend.send(-19, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeBoolean(true);
      });
      waitPopup("h17friend is now your friend.");
      GameHarness.press(GameHarness.FIRE);
      // The door cell is the middle column of the bottom row: width 10 and height 8 give 7 * 10 +
      // 5 = 75.
      int door = (LevelWorld.mapHeight - 1) * LevelWorld.mapWidth + LevelWorld.mapWidth / 2;
      tapCell(door);
      GameHarness.waitFor("the house street", () -> LevelWorld.level == 21 && Game.currentScreen == CityMapScreen.getInstance(), 10000);
      atOwnDoor(Strings.visitFriend);
      GameHarness.waitFor("the friends on this side", () -> Game.currentScreen == FriendListScreen.getInstance()
            && FriendListScreen.friends != null && FriendListScreen.friends.size() == 1, 10000);
      assertEquals("h17friend", ((Walker) FriendListScreen.friends.elementAt(0)).label);
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the friend's house", () -> Game.currentScreen == MapEditScreen.instance && ownerOfHouse() == friend.id
            && Game.popup == null, 10000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the house menu", () -> Game.scrollMenu.active, 5000);
      // A friend's house menu holds one entry only.
      assertEquals(1, menuSize());
      GameHarness.press(GameHarness.RIGHT_SOFT);
      tapCell(door);
      GameHarness.waitFor("the house street", () -> LevelWorld.level == 21 && Game.currentScreen == CityMapScreen.getInstance(), 10000);
      atOwnDoor(Strings.goHome);
      GameHarness.waitFor("the own house", () -> Game.currentScreen == MapEditScreen.instance
            && ownerOfHouse() == GameMidlet.player.id && Game.popup == null, 10000);
      friend.close();
   }

   @Test
   public void placementAndPaintRules() throws Exception {
      enterHouse();
      MapEditScreen house = MapEditScreen.getInstance();
      int w = LevelWorld.mapWidth;
      // The test uses the third row from the bottom.
      int row = LevelWorld.mapHeight - 3;
      // The test writes straight into LevelWorld's arrays, so the finally block copies these back
      // for the other tests.
      short[] tiles = (short[]) LevelWorld.tileIndices.clone();
      byte[] cells = (byte[]) LevelWorld.cellTypes.clone();
      try {
         // a floor piece needs its cell and every footprint cell free; refusals show the code's text
         assertFalse(placeRefused(house, CHAIR, 1, row));
         assertTrue(placeRefused(house, CHAIR, 0, row));
         assertEquals(Strings.cannotPutHere, GameHarness.popupText());
         Game.closePopup();
         // The table covers two cells (columns 3 and 4 are stamped below), so at w - 2 it reaches
         // column w - 1 and is refused, while at w - 3 it fits.
         assertTrue(placeRefused(house, TABLE, w - 2, row));
         assertFalse(placeRefused(house, TABLE, w - 3, row));
         // a wall piece hangs under a wall only, and not where the same piece hangs already
         assertTrue(placeRefused(house, PICTURE, 2, row));
         assertEquals(Strings.nearWall, GameHarness.popupText());
         Game.closePopup();
         assertFalse(placeRefused(house, PICTURE, 2, 1));
         // Pixel x 48 and y 24 put the picture at column 2, row 1, the cell just checked.
         WorldObject hung = new WorldObject(0, 2 * 24, 24, 1, (short) PICTURE);
         house.addItem(hung);
         assertTrue(placeRefused(house, PICTURE, 2, 1));
         assertEquals(Strings.haveItemHere, GameHarness.popupText());
         Game.closePopup();
         // The piece is removed from both lists, so no later check sees it.
         LevelWorld.effects.removeElement(hung);
         houseItems(house).removeElement(hung);

         // a placed piece marks its footprint blocked (88)
         WorldObject table = new WorldObject(0, 3 * 24, row * 24, 1, (short) TABLE);
         MapEditScreen.stampFootprint(table);
         assertEquals(88, LevelWorld.cellTypes[row * w + 3]);
         assertEquals(88, LevelWorld.cellTypes[row * w + 4]);

         // painting keeps a cell's side: floor on floor, not floor on a wall; Outside is no paint
         MapEditScreen.setSelectedType(house, BLUE_FLOOR);
         MapEditScreen.setCursorX(house, 1);
         MapEditScreen.setCursorY(house, row);
         // Command 0 paints the selected type at the cursor.
         house.onCommand(0);
         assertEquals(BLUE_FLOOR, LevelWorld.tileIndices[row * w + 1]);
         MapEditScreen.setCursorX(house, 0);
         house.onCommand(0);
         assertEquals(WALL, LevelWorld.tileIndices[row * w]);
         assertEquals(Strings.cannotPutHere, GameHarness.popupText());
         Game.closePopup();
         MapEditScreen.setSelectedType(house, GREY_WALL);
         // The cell is forced to Outside to show that painting leaves such a cell unchanged.
         LevelWorld.tileIndices[row * w + 2] = OUTSIDE;
         MapEditScreen.setCursorX(house, 2);
         house.onCommand(0);
         assertEquals(OUTSIDE, LevelWorld.tileIndices[row * w + 2]);
         assertEquals(Strings.cannotPutHere, GameHarness.popupText());
         Game.closePopup();
      } finally {
         // This resets the selected type to -1 along with the arrays.
         MapEditScreen.setSelectedType(house, -1);
         System.arraycopy(tiles, 0, LevelWorld.tileIndices, 0, tiles.length);
         System.arraycopy(cells, 0, LevelWorld.cellTypes, 0, cells.length);
      }
   }

   /** canPlace of the piece with the cursor at column x, row y: true when refused. */
   private static boolean placeRefused(MapEditScreen house, int sprite, int x, int y) {
      MapEditScreen.setCursorX(house, x);
      MapEditScreen.setCursorY(house, y);
      // canPlaceFor returns true for a refusal, which is why this method is named placeRefused.
      return MapEditScreen.canPlaceFor(house, ItemTable.findEntry(sprite));
   }

   /** From anywhere to the own house: city map, "Go home" to the street, the own door, "Go home". */
   private static void enterHouse() throws Exception {
      // House levels are 67 + moveType with moveType above 0, so they start at 68.
      if (Game.currentScreen == MapEditScreen.instance && LevelWorld.level >= 68 && ownerOfHouse() == GameMidlet.player.id) {
         return;
      }
      GameHarness.login("h17house", "secret");
      GameHarness.press(GameHarness.LEFT_SOFT);
      choose(Strings.goHome);
      GameHarness.waitFor("the house street", () -> GameMidlet.gameState == 11 && LevelWorld.level == 21
            && Game.currentScreen == CityMapScreen.getInstance() && GameMidlet.player.moveType > 0, 10000);
      atOwnDoor(Strings.goHome);
      GameHarness.waitFor("the house", () -> Game.currentScreen == MapEditScreen.instance
            && LevelWorld.level == 67 + GameMidlet.player.moveType && Game.popup == null, 10000);
   }

   /** In the house street: to the door of the own side (tapped), then the entry of its menu. */
   private static void atOwnDoor(String entry) throws Exception {
      int door = -1;
      // The first cell whose type is 67 + moveType is taken as the player's door.
      for (int i = 0; door < 0 && i < LevelWorld.cellTypes.length; i++) {
         if (LevelWorld.cellTypes[i] == 67 + GameMidlet.player.moveType) {
            door = i;
         }
      }
      // the player is put at the street's entry a moment after the street shows: wait for it to stand
      int[] at = {-1, -1};
      // The player counts as standing once two reads 300 ms apart agree; the first read never
      // agrees, because at starts at -1.
      GameHarness.waitFor("the player standing", () -> {
         boolean still = at[0] == GameMidlet.player.x && at[1] == GameMidlet.player.y;
         at[0] = GameMidlet.player.x;
         at[1] = GameMidlet.player.y;
         Thread.sleep(300);
         return still;
      }, 10000);
      tapCell(door);
      choose(entry);
   }

   /** Taps the middle of a map cell (its index in LevelWorld's cells). */
   private static void tapCell(int cell) throws Exception {
      // A cell becomes screen pixels as column * 24 * scale + 12 - camera x: column 3 at scale 1
      // with the camera at 0 gives 84.
      GameHarness.tap(cell % LevelWorld.mapWidth * 24 * Layout.scale + 12 - Camera.getInstance().x,
            cell / LevelWorld.mapWidth * 24 * Layout.scale + 12 - Camera.getInstance().y);
   }

   private static int ownerOfHouse() throws Exception {
      Field f = MapEditScreen.class.getDeclaredField("ownerId");
      f.setAccessible(true);
      return f.getInt(MapEditScreen.getInstance());
   }

   private static int menuSize() throws Exception {
      Field f = ScrollMenu.class.getDeclaredField("items");
      f.setAccessible(true);
      return ((Vector) f.get(Game.scrollMenu)).size();
   }

   /** The house's root menu (left soft key), then each entry in turn. */
   private static void menu(String... path) throws Exception {
      GameHarness.press(GameHarness.LEFT_SOFT);
      for (int i = 0; i < path.length; i++) {
         choose(path[i]);
      }
   }

   /** Picks the first entry of the open scroll menu whose label starts with the text. */
   private static void choose(String label) throws Exception {
      GameHarness.waitFor("a menu with " + label, () -> Game.scrollMenu.active || Game.scrollMenu.visible, 5000);
      Field f = ScrollMenu.class.getDeclaredField("items");
      f.setAccessible(true);
      Vector items = (Vector) f.get(Game.scrollMenu);
      Field selected = ScrollMenu.class.getDeclaredField("selectedIndex");
      selected.setAccessible(true);
      int want = -1;
      // The search runs backwards, so the lowest matching index, the first entry, is the one kept.
      for (int i = items.size() - 1; i >= 0; i--) {
         String text = ((MenuEntry) items.elementAt(i)).label;
         if (text != null && text.startsWith(label)) {
            want = i;
         }
      }
      assertTrue("no menu entry " + label, want >= 0);
      // At most 12 Downs are pressed.
      for (int i = 0; i < 12 && selected.getInt(Game.scrollMenu) != want; i++) {
         GameHarness.press(GameHarness.DOWN);
      }
      GameHarness.press(GameHarness.LEFT_SOFT);
   }

   /** Types digits on the phone keypad (multi-tap: a digit comes after its key's letters). */
   private static void keypad(String digits) throws Exception {
      // A digit's index in its key's string is the number of extra presses: '2' is at index 3 of
      // "abc2", so key 50 is pressed 4 times.
      String[] keys = {" 0", ".,?!'\"1-()@/:_", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
      for (int i = 0; i < digits.length(); i++) {
         int digit = digits.charAt(i) - '0';
         for (int n = keys[digit].indexOf(digits.charAt(i)); n >= 0; n--) {
            // The key code is 48 plus the digit, MIDP's code for that number key.
            GameHarness.press(48 + digit);
         }
         // The pause lets the next digit start a new character instead of cycling the same key
         // again, which "22" needs.
         Thread.sleep(1100);
      }
   }

   private static void waitPopup(String text) throws Exception {
      GameHarness.waitFor("the popup " + text, () -> text.equals(GameHarness.popupText()), 5000);
   }

   /** Taps the cell at column x, row y: the editing cursor (and a piece being moved) jumps there. */
   private static void cursorTo(int x, int y) throws Exception {
      MapEditScreen house = MapEditScreen.getInstance();
      GameHarness.tap(x * 24 * Layout.scale + 12 - Camera.getInstance().x, y * 24 * Layout.scale + 12 - Camera.getInstance().y);
      assertEquals(x, MapEditScreen.getCursorX(house));
      assertEquals(y, MapEditScreen.getCursorY(house));
   }

   private static int cellOf(int x, int y) {
      // Pixels become a cell index: x 50 and y 30 with width 10 give 1 * 10 + 2 = 12.
      return y / 24 * LevelWorld.mapWidth + x / 24;
   }

   private static WorldObject piece(int sprite) throws Exception {
      Vector items = houseItems(MapEditScreen.getInstance());
      for (int i = 0; i < items.size(); i++) {
         if (((WorldObject) items.elementAt(i)).spriteId == sprite) {
            return (WorldObject) items.elementAt(i);
         }
      }
      return null;
   }

   private static Vector houseItems(MapEditScreen house) throws Exception {
      Field f = MapEditScreen.class.getDeclaredField("items");
      f.setAccessible(true);
      return (Vector) f.get(house);
   }
}
