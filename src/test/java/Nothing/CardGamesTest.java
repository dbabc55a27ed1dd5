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
 * J15 Tiến Lên and J16 Phỏm, one hand each played to its end as a user plays it, against the
 * stand-in's opponent (it passes in Tiến Lên; in Phỏm it draws and discards), with a refused move
 * showing the screen's own message.
 */
public class CardGamesTest {
   private static Object field(Object owner, Class<?> type, String name) throws Exception {
      Field f = type.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   /** Joins the board and starts the game against the stand-in's ready opponent. */
   private static BattleScreen startGame(String name, int game, int room, int board) throws Exception {
      GameHarness.login(name, "pw");
      TableTest.openGame(game);
      TableTest.join(room, board);
      BattleScreen table = (BattleScreen) Game.currentScreen;
      GameHarness.waitFor("the opponent ready", () -> TableTest.seatOf("Stand-in").isHidden, 5000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the deal", () -> BattleScreen.playing, 5000);
      return table;
   }

   /** The cursor to the hand's card of that id (Tiến Lên: Right moves it, wrapping). */
   private static void tienLenCursorTo(Vector hand, int id) throws Exception {
      TienLenScreen s = TienLenScreen.getInstance();
      // The card under the cursor is hand[unitSlotCount]. The 20-press cap is more than a 13-card
      // hand, so a full wrap ends the loop even if the id is absent.
      for (int i = 0; i < 20 && ((Card) hand.elementAt(s.unitSlotCount)).id != id; i++) {
         GameHarness.press(GameHarness.RIGHT);
      }
   }

   /** J15: 13 cards dealt; the first game refuses a set without the three of spades; the hand is fired to its end. */
   @Test
   public void tienLenHandIsPlayedToTheEnd() throws Exception {
      startGame("h13tienlen", TableTest.TIEN_LEN, 0, 5);
      TienLenScreen s = TienLenScreen.getInstance();
      Vector hand = (Vector) field(s, TienLenScreen.class, "items");
      assertEquals(13, hand.size());
      // getIndex is the money. It is read before play so the end can check that it rose.
      int money = GameMidlet.player.getIndex();
      while (hand.size() > 0) {
         // The player's turn: the pending seat is the player's own id and a right command is
         // offered.
         GameHarness.waitFor("my turn", () -> s.unitSlotIndex == GameMidlet.player.id && s.rightCommand != null, 8000);
         boolean spadesFirst = ((Boolean) field(s, TienLenScreen.class, "mustPlayThreeOfSpades")).booleanValue();
         if (spadesFirst) {
            // The three of spades (card 0) is in the hand: a set without it is refused.
            tienLenCursorTo(hand, ((Card) hand.lastElement()).id);
            GameHarness.press(GameHarness.UP);
            GameHarness.waitFor("Fire offered", () -> s.centerCommand == BattleScreen.cmdFire, 5000);
            GameHarness.press(GameHarness.FIRE);
            // the seat looked up anew: a seat list that comes again replaces the units
            GameHarness.waitFor("the refusal", () -> Strings.mustFireSpades.equals(TableTest.bubble(TableTest.seatOf("h13tienlen"))), 5000);
            // Up again lowers the refused card before moving to card 0.
            GameHarness.press(GameHarness.UP);
            tienLenCursorTo(hand, 0);
         }
         int before = hand.size();
         GameHarness.press(GameHarness.UP);
         GameHarness.waitFor("Fire offered", () -> s.centerCommand == BattleScreen.cmdFire, 5000);
         GameHarness.press(GameHarness.FIRE);
         // The hand shrinks only once the server accepts the play.
         GameHarness.waitFor("the card played", () -> hand.size() < before, 5000);
      }
      // The end: my rank and the money won from the opponent.
      GameHarness.waitFor("the result", () -> BattleScreen.exiting && GameMidlet.player.getIndex() > money, 8000);
      assertTrue(TableTest.bubble(TableTest.seatOf("h13tienlen")).startsWith(Strings.goadPrefix));
      GameHarness.press(GameHarness.FIRE);
      GameHarness.waitFor("the table again", () -> !BattleScreen.playing, 5000);
   }

   /** Moves the Phỏm hand's cursor to the slot (Left and Right). */
   private static void phomCursorTo(PhomScreen s, int slot) throws Exception {
      for (int i = 0; i < 12 && s.unitSlotCount != slot; i++) {
         GameHarness.press(s.unitSlotCount > slot ? GameHarness.LEFT : GameHarness.RIGHT);
      }
   }

   /**
    * J16: the hand is dealt; each turn the player draws (Get) and discards a loose card (raised by
    * a tap the first time; the second time the turn runs out and the card goes out by itself, once),
    * the stand-in's opponent draws and discards, four rounds, laying down on the fourth; the result
    * shows. A single raised card offered as a phỏm to eat is refused with the screen's message.
    */
   @Test
   public void phomHandIsPlayedToTheEnd() throws Exception {
      startGame("h13phom", TableTest.PHOM, 0, 5);
      PhomScreen s = PhomScreen.getInstance();
      Card[] hand = (Card[]) field(s, PhomScreen.class, "tiles");
      Object eat = field(s, PhomScreen.class, "eatCommand");
      Object draw = field(s, PhomScreen.class, "drawCommand");
      Object layDown = field(s, PhomScreen.class, "layDownCommand");
      boolean refused = false;
      int discards = 0;
      long end = System.currentTimeMillis() + 120000;
      // The hand is over when Skip is offered while the screen is waiting.
      while (!(s.rightCommand == BattleScreen.cmdSkip && ((Boolean) field(s, PhomScreen.class, "waiting")).booleanValue())) {
         assertTrue("the hand ends", System.currentTimeMillis() < end);
         // A popup, or no command at all, means it is not the player's move yet.
         if (Game.popup != null || s.rightCommand == null && s.centerCommand == null) {
            Thread.sleep(50);
         } else if (s.rightCommand == BattleScreen.cmdFire) {
            // Each earlier discard left one card in the player's lane, so the count must equal
            // discards.
            assertEquals("one card in my lane per discard", discards, ((int[]) field(s, PhomScreen.class, "slotCounts"))[BattleScreen.selfIndex]);
            // Discard: raise one loose card (Up, or the first time a tap on it) and fire it (right
            // soft key); the second time the turn runs out instead (its start moved back past its
            // seconds), which discards the highest loose card.
            int slot = 0;
            // The first card met from slot 9 down is taken whatever its group; after that, only
            // loose cards (group 0) replace it. So slot ends on the lowest loose card, or on the
            // highest card when none is loose. For example, cards 0 to 2 grouped and 3 to 9 loose
            // gives slot 3.
            for (int i = 9; i >= 0; i--) {
               if (hand[i].id != -1 && (hand[i].group == 0 || slot == 0)) {
                  slot = i;
               }
            }
            phomCursorTo(s, slot);
            if (discards == 1) {
               // Moving the turn's start back one past its phase lets the time run out, so the
               // screen discards by itself.
               BattleScreen.now -= BattleScreen.phase + 1;
            } else {
               if (discards == 0) {
                  // The tap x is the board's left edge less half a slot, plus slot tiles, plus
                  // half a tile, to hit the card's centre. For example, left 10, tileWidth 20 and
                  // slot 3 give 10 + 60 + 10 = 80. y is 20 px above the board origin.
                  int tileWidth = ((Integer) field(null, PhomScreen.class, "tileWidth")).intValue();
                  int left = ((Integer) field(s, PhomScreen.class, "boardLeft")).intValue() - BattleScreen.slotWidth / 2;
                  GameHarness.tap(left + slot * tileWidth + tileWidth / 2, ((Position) field(s, PhomScreen.class, "boardOrigin")).y - 20);
               } else {
                  GameHarness.press(GameHarness.UP);
               }
               GameHarness.press(GameHarness.RIGHT_SOFT);
            }
            GameHarness.waitFor("the discard sent", () -> s.rightCommand != BattleScreen.cmdFire, 5000);
            discards++;
         } else if (s.rightCommand == eat && s.centerCommand == draw) {
            // Once only: one raised card is offered to eat, refused, the popup is closed and Down
            // lowers the card again.
            if (!refused) {
               GameHarness.press(GameHarness.UP);
               GameHarness.press(GameHarness.RIGHT_SOFT);
               GameHarness.waitFor("the refusal", () -> Strings.notPhom.equals(GameHarness.popupText()), 5000);
               GameHarness.press(GameHarness.FIRE);
               GameHarness.press(GameHarness.DOWN);
               refused = true;
            }
            // FIRE takes the center command, Get, and draws.
            GameHarness.press(GameHarness.FIRE);
            GameHarness.waitFor("the card drawn", () -> s.centerCommand != draw, 5000);
         } else if (s.rightCommand == layDown) {
            GameHarness.press(GameHarness.RIGHT_SOFT);
            GameHarness.waitFor("the phỏm laid down", () -> s.rightCommand != layDown, 5000);
         } else {
            Thread.sleep(50);
         }
      }
      assertTrue(refused);
      // Four rounds, one discard each.
      assertEquals(4, discards);
      Unit me = TableTest.seatOf("h13phom");
      String result = TableTest.bubble(me);
      assertTrue(result, Strings.winner.equals(result) || Strings.lose.equals(result) || Strings.draw.equals(result));
      GameHarness.press(GameHarness.RIGHT_SOFT);
      GameHarness.waitFor("the table again", () -> !BattleScreen.playing, 5000);
   }
}
