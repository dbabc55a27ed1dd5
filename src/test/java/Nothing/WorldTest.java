package Nothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

/**
 * The world (issue 11): a city area entered from the city map, walked with the keys and by
 * tapping, its cells used, public and private chat, the player menu and the auto-action menu,
 * with a second player (PeerClient) on the stand-in.
 */
public class WorldTest {
   /** The city map's default zone (index 3) enters region 9, the level "10" of the placeholder pack. */
   static final int AREA = 9;
   /** The region whose area holds the stand-in's resident, a unit that is not a player. */
   static final int RESIDENT_AREA = 12;
   /**
    * One peer for the whole class; each test puts it back beside the player through peerBeside or
    * enter.
    */
   static PeerClient peer;

   @BeforeClass
   public static void enterArea() throws Exception {
      GameHarness.login("h11world", "pw");
      // Fire on the city map enters its default zone, which is region AREA.
      GameHarness.press(GameHarness.FIRE);
      waitInArea();
      // the peer looks unlike the player (the auto kiss asks for that)
      peer = new PeerClient("h11peer", GameMidlet.player.effectLevel == 1 ? 2 : 1);
   }

   @AfterClass
   public static void leave() throws Exception {
      // Null when enterArea failed before the peer was made.
      if (peer != null) {
         peer.close();
      }
   }

   static void waitInArea() throws Exception {
      waitInArea(AREA);
   }

   /** Waits until the player stands still in the area of that region, arrived. */
   static void waitInArea(int region) throws Exception {
      // Still means state 0, no popup and no vehicle; arrival can take up to 15 s.
      GameHarness.waitFor("region " + region, () -> Game.currentScreen == CityMapScreen.getInstance() && LevelWorld.level == region
            && Game.popup == null && !Vehicle.active && GameMidlet.player.state == 0, 15000);
   }

   /** Back in the area, the player standing on the floor at x, y (unscaled map pixels). */
   static void standAt(int x, int y) throws Exception {
      standAt(AREA, x, y);
   }

   /** In the area of that region, the player standing on the floor at x, y. */
   static void standAt(int region, int x, int y) throws Exception {
      // Only changes area when needed, since a move to the current area would make the wait below
      // pass at once.
      if (Game.currentScreen != CityMapScreen.getInstance() || LevelWorld.level != region) {
         Game.clearScreen();
         PacketSender.getInstance().sendMove(region, -1);
         waitInArea(region);
      }
      // The position is set directly, not walked, so the peer is not told of it.
      GameMidlet.player.setPosition(x, y);
   }

   /** Waits until the camera stops following the player, so that a tap lands where it is aimed. */
   static void settleCamera() throws Exception {
      // Done once the camera's x is unchanged across 300 ms.
      int x;
      do {
         x = Camera.getInstance().x;
         Thread.sleep(300);
      } while (x != Camera.getInstance().x);
   }

   /**
    * Unlike a press, the key stays down for millis, so the player keeps walking that long.
    */
   static void hold(int key, long millis) throws Exception {
      org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
      d.keyPressed(key);
      Thread.sleep(millis);
      d.keyReleased(key);
      // Lets the release be handled before the next step.
      Thread.sleep(150);
   }

   @Test
   public void walkAndSeeEachOther() throws Exception {
      standAt(60, 100);
      peer.enter(AREA, 300, 100);
      GameHarness.waitFor("the peer in the area", () -> LevelWorld.findUnitById(peer.id) != null, 5000);
      // the peer walks: its unit heads for the point
      peer.send(54, o -> {
         o.writeShort(120);
         o.writeShort(120);
         o.writeByte(0);
      });
      // Arrived means within 8 px of x = 120 with an empty path.
      GameHarness.waitFor("the peer's walk", () -> Math.abs(LevelWorld.findUnitById(peer.id).x - 120) < 8
            && LevelWorld.findUnitById(peer.id).path.size() == 0, 5000);
      // the player walks right with the key; the peer sees where the walk stopped
      hold(GameHarness.RIGHT, 500);
      // Incoming walks are [id int][x short]. Ones at or left of the start (60) are skipped until
      // one ends to the right, or none comes within 3 s.
      int x = 60;
      for (DataInputStream walk; x <= 60 && (walk = peer.next(54, 3000)) != null; x = walk.readShort()) {
         assertEquals(GameMidlet.player.id, walk.readInt());
      }
      assertTrue("the peer sees the walk end to the right", x > 60);
      assertEquals(GameMidlet.player.x, x);
      // the peer leaves: its unit goes
      peer.enter(AREA + 1, 0, 0);
      GameHarness.waitFor("the peer gone", () -> LevelWorld.findUnitById(peer.id) == null, 5000);
   }

   @Test
   public void cellsAct() throws Exception {
      // walking up into the friend-list cell (row 1, column 4) opens the friend list
      standAt(4 * 24 + 12, 2 * 24 + 12);
      hold(GameHarness.UP, 400);
      GameHarness.waitFor("the friend list", () -> Game.currentScreen == FriendListScreen.getInstance(), 5000);
      // a tap on the door (row 1, column 15) walks there and enters region 13
      standAt(15 * 24 + 12, 3 * 24 + 12);
      settleCamera();
      // This goes from map to screen pixels: column 15 gives 372 and row 1 gives 36, less the
      // camera, plus the scroll offset. With the camera at x = 100 the tap lands at 272.
      GameHarness.tap(15 * 24 + 12 - Camera.getInstance().x, 1 * 24 + 12 - Camera.getInstance().y + Game.scrollOffset);
      GameHarness.waitFor("region 13", () -> LevelWorld.level == 13, 8000);
   }

   static Object field(Object owner, String name) throws Exception {
      // Only fields declared on the runtime class itself are found, not inherited ones.
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
   }

   @SuppressWarnings("unchecked")
   static java.util.Vector<Object> lines(MessageLog log) throws Exception {
      return (java.util.Vector<Object>) field(log, "lines");
   }

   /** In the open slot menu, moves to the slot that runs actionId and confirms it. */
   static void pickSlot(int actionId) throws Exception {
      GameHarness.waitFor("the slot menu", () -> Game.currentScreen == ScrollMenuScreen.getInstance(), 3000);
      ScrollMenuScreen menu = ScrollMenuScreen.getInstance();
      java.util.Vector<?> items = (java.util.Vector<?>) field(menu, "items");
      // At most one pass of Right presses. If no slot runs actionId, whatever slot is selected is
      // confirmed.
      for (int i = 0; i < items.size() && ((MenuEntry) items.elementAt((Integer) field(menu, "selectedIndex"))).index != actionId; i++) {
         GameHarness.press(GameHarness.RIGHT);
      }
      GameHarness.press(GameHarness.RIGHT_SOFT);
   }

   /** The peer stands beside the player, selected by the world. */
   static Unit peerBeside() throws Exception {
      standAt(200, 100);
      // 20 px to the player's right, near enough for the world to select it.
      peer.enter(AREA, 220, 100);
      // a newcomer stands where the player is, busy, until its first walk
      peer.send(54, o -> {
         o.writeShort(220);
         o.writeShort(100);
         o.writeByte(0);
      });
      GameHarness.waitFor("the peer selected", () -> CityMapScreen.selectedUnit != null && CityMapScreen.selectedUnit.id == peer.id, 5000);
      return CityMapScreen.selectedUnit;
   }

   @Test
   public void publicChat() throws Exception {
      peerBeside();
      // a key on the world opens the chat line; Send sends it, and the stand-in gives it to both
      GameHarness.press(javax.microedition.lcdui.Canvas.KEY_NUM4);
      assertTrue("the chat line opens", MessageInput.open);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      // Chat layout: [id int][text UTF].
      DataInputStream line = peer.next(55, 3000);
      assertNotNull("the peer gets the line", line);
      assertEquals(GameMidlet.player.id, line.readInt());
      String sent = line.readUTF();
      GameHarness.waitFor("the own bubble", () -> GameMidlet.player.bubble != null, 3000);
      assertEquals(sent, GameMidlet.player.bubble.lines[0]);
      // the peer speaks: a bubble over its head and the line in the chat's first tab
      peer.send(55, o -> o.writeUTF("hello there"));
      // The first tab logs a line as "name: text".
      GameHarness.waitFor("the line in the first tab", () -> "h11peer: hello there".equals(lines(ChatScreen.getInstance().findTab(0)).lastElement()), 3000);
      assertEquals("hello there", LevelWorld.findUnitById(peer.id).bubble.lines[0]);
   }

   @Test
   public void privateMessages() throws Exception {
      Unit other = peerBeside();
      // A baseline, as earlier tests may have left messages unread.
      int unread = BaseScreen.unreadCount;
      // the peer whispers: a tab with the peer, counted unread while the chat is not on screen
      peer.send(-6, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeUTF("psst");
      });
      GameHarness.waitFor("the unread count", () -> BaseScreen.unreadCount == unread + 1, 3000);
      // the player menu's private message opens that tab; a line sent there reaches the peer
      GameHarness.press(GameHarness.FIRE);
      // Slot 3 opens the submenu that holds the private message (12).
      pickSlot(3);
      pickSlot(12);
      GameHarness.waitFor("the chat screen", () -> Game.currentScreen == ChatScreen.getInstance(), 3000);
      ChatScreen chat = ChatScreen.getInstance();
      assertEquals(other.id, chat.findTab(chat.tabIndex).peerId);
      assertEquals("h11peer: psst", lines(chat.findTab(chat.tabIndex)).lastElement());
      ChatScreen.inputLine.setText("hi back");
      chat.sendInput();
      DataInputStream whisper = peer.next(-6, 3000);
      assertNotNull(whisper);
      assertEquals(GameMidlet.player.id, whisper.readInt());
      // The first UTF of a whisper is skipped; only the second holds the text.
      whisper.readUTF();
      assertEquals("hi back", whisper.readUTF());
      chat.runCommand(2);
   }

   @Test
   public void playerMenuPose() throws Exception {
      peerBeside();
      // the centre key opens the slot menu; poses, the first pose: the peer sees it (57)
      GameHarness.press(GameHarness.FIRE);
      pickSlot(1);
      GameHarness.waitFor("the poses", () -> Game.currentScreen == ScrollMenuScreen.getInstance(), 3000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      // 100 only starts the loop. Messages whose pose code is 100 or more are skipped until the
      // first one below.
      byte code = 100;
      for (DataInputStream pose; code >= 100 && (pose = peer.next(57, 3000)) != null; code = pose.readByte()) {
         assertEquals(GameMidlet.player.id, pose.readInt());
      }
      assertEquals("the peer sees the pose", CityMapScreen.poseStates[0], code);
      // the peer's kiss from its menu (59 [target][101]) shows on both
      peer.send(59, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeShort(101);
      });
      GameHarness.waitFor("the kiss", () -> GameMidlet.player.actionState == 12, 3000);
      // a gift of the login's list (the slot menu's gifts) to the selected peer: both hear of it
      GameHarness.press(GameHarness.FIRE);
      pickSlot(15);
      // The gifts are listed once the first menu item is a GiftMenuItem.
      GameHarness.waitFor("the gifts", () -> ((java.util.Vector<?>) field(ScrollMenuScreen.getInstance(), "items")).elementAt(0) instanceof GiftMenuItem, 3000);
      GameHarness.press(GameHarness.RIGHT_SOFT);
      DataInputStream gift = peer.next(58, 3000);
      assertNotNull("the peer hears of the gift", gift);
      assertEquals(GameMidlet.player.id, gift.readInt());
      GameHarness.waitFor("the giver's message", () -> GameHarness.popupText().startsWith("You gave"), 3000);
      // Closes the giver's message.
      GameHarness.press(GameHarness.FIRE);
   }

   /**
    * J11: the Information page draws its bars, the player's own (slot 4) and a unit's that is not a
    * player, the stand-in's resident of region 12 (an id above 2000000000), whose selection offers
    * View info on the centre key, as a player's does not; it opens the resident's pages through the
    * stand-in's stats (-22), and the third lists what it wears.
    */
   @Test
   public void playerInformationPages() throws Exception {
      peerBeside();
      // With a player selected, the centre key stays the title button and offers no View info.
      assertEquals("a player's centre key", CityMapScreen.getInstance().titleButton, CityMapScreen.getInstance().centerCommand);
      GameHarness.press(GameHarness.FIRE);
      pickSlot(4);
      informationPageDraws();
      GameHarness.press(GameHarness.LEFT_SOFT);
      waitInArea();
      standAt(RESIDENT_AREA, at(3), at(2));
      // Ids above 2000000000 are units that are not players.
      GameHarness.waitFor("the resident selected", () -> CityMapScreen.selectedUnit.id > 2000000000
            && CityMapScreen.getInstance().centerCommand != null, 5000);
      assertEquals(Strings.viewInfo, CityMapScreen.getInstance().centerCommand.label);
      GameHarness.press(GameHarness.FIRE);
      informationPageDraws();
      GameHarness.press(GameHarness.RIGHT);
      // Index 2 is the third page, the one listing what the resident wears.
      assertEquals(2, GridMenuScreen.pageIndex);
      assertTrue("its items", GridMenuScreen.getInstance().itemPages[2].size() > 0);
      GameHarness.press(GameHarness.LEFT_SOFT);
      waitInArea(RESIDENT_AREA);
   }

   /** On a player's pages, Right turns to the Information page, which paints without a fault. */
   static void informationPageDraws() throws Exception {
      GameHarness.waitFor("the player's pages", () -> Game.currentScreen == GridMenuScreen.getInstance() && Game.popup == null, 3000);
      GameHarness.press(GameHarness.RIGHT);
      assertEquals(1, GridMenuScreen.pageIndex);
      // Paints onto an offscreen image of screen size, so any exception while drawing the bars
      // fails the test.
      GridMenuScreen.getInstance().paint(javax.microedition.lcdui.Image.createImage(Game.screenWidth, Game.screenHeight).getGraphics());
   }

   @Test
   public void playerMenuTrade() throws Exception {
      peerBeside();
      // the player menu's trade (89) reaches the peer as an offer (-77 [from][kind][text][answers])
      GameHarness.press(GameHarness.FIRE);
      pickSlot(3);
      pickSlot(11);
      // Offer layout: [from int][kind byte][text][answers].
      DataInputStream offer = peer.next(-77, 3000);
      assertNotNull("the peer gets the offer", offer);
      assertEquals(GameMidlet.player.id, offer.readInt());
      byte kind = offer.readByte();
      // the peer refuses (its second answer): the player hears of it
      peer.send(-77, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeByte(kind);
         o.writeByte(1);
      });
      GameHarness.waitFor("the answer", () -> GameHarness.popupText() != null && GameHarness.popupText().startsWith("h11peer"), 3000);
      GameHarness.press(GameHarness.FIRE);
      // The popup must be gone first, or the next wait would match the answer still on screen.
      GameHarness.waitFor("the answer read", () -> Game.popup == null, 3000);
      // the peer's offer shows on the player's screen; its first answer goes back to the peer
      peer.send(89, o -> {
         o.writeByte(0);
         o.writeInt(GameMidlet.player.id);
      });
      GameHarness.waitFor("the offer", () -> GameHarness.popupText() != null && GameHarness.popupText().startsWith("h11peer"), 3000);
      // Fire picks the offer's first answer, which goes back as -9.
      GameHarness.press(GameHarness.FIRE);
      assertNotNull("the peer hears the answer", peer.next(-9, 3000));
      GameHarness.waitFor("the own answer", () -> GameHarness.popupText() != null && !GameHarness.popupText().startsWith("h11peer"), 3000);
      GameHarness.press(GameHarness.FIRE);
   }

   @Test
   public void autoActionRepeatsAndStops() throws Exception {
      peerBeside();
      // the world's back key opens the auto menu; its first entry turns the auto kiss on
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the auto menu", () -> Game.scrollMenu.active, 3000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      // Entry 4 of the toggles is the auto kiss.
      assertTrue(AutoMenu.toggles[4]);
      // its third entry sets the interval: 2 seconds
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the auto menu", () -> Game.scrollMenu.active, 3000);
      // Two steps down reach the third entry, the interval.
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.DOWN);
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the interval form", () -> Game.activeDialog == Game.inputDialog, 3000);
      GameHarness.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
      GameHarness.press(GameHarness.LEFT_SOFT);
      assertEquals(2, AutoMenu.autoTime);
      // the kiss goes out on each interval (the stand-in shows it to both)
      assertNotNull("a first auto kiss", peer.next(59, 5000));
      assertNotNull("a second auto kiss", peer.next(59, 5000));
      // turned off, it stops
      GameHarness.press(GameHarness.LEFT_SOFT);
      GameHarness.waitFor("the auto menu", () -> Game.scrollMenu.active, 3000);
      GameHarness.press(GameHarness.LEFT_SOFT);
      assertTrue(!AutoMenu.toggles[4]);
      // Drains kisses already sent before the toggle, until 500 ms pass with none.
      while (peer.next(59, 500) != null) {
      }
      // 4 s of silence is twice the interval.
      assertNull("no kiss once off", peer.next(59, 4000));
   }

   /** Centre of the cell at column, row of the area, in map pixels. */
   static int at(int cell) {
      // The cells are 24 px, so at(3) = 84 and at(15) = 372.
      return cell * 24 + 12;
   }

   @Test
   public void walkableCells() throws Exception {
      standAt(at(5), at(3));
      // floor walks; marker cells are not floor: doors and the friend list are passable (the
      // player walks into them and uses them), the fishing cell blocks, outside the map blocks
      assertTrue(LevelWorld.isFloor(at(5), at(3)));
      assertTrue(!LevelWorld.isBlockedAt(at(5), at(3)));
      assertTrue(!LevelWorld.isFloor(at(15), at(1)));
      assertTrue(!LevelWorld.isBlockedAt(at(15), at(1)));
      assertTrue(!LevelWorld.isBlockedAt(at(4), at(1)));
      assertTrue(LevelWorld.isBlockedAt(at(17), at(1)));
      // Two rows past the map's height lies outside it.
      assertTrue(LevelWorld.isBlockedAt(at(5), at(LevelWorld.mapHeight + 2)));
      // a step into floor is taken
      assertTrue(!GameMidlet.player.tryMove(10, 0));
   }

   @Test
   public void chatRules() throws Exception {
      Unit other = peerBeside();
      // Drains earlier chat, so the 1500 ms check below sees only what this test sends.
      while (peer.next(55, 300) != null) {
      }
      // an empty or blank line is not sent, from the chat line or from the chat screen's first tab
      CityMapScreen.getInstance().accept("   ");
      ChatScreen.inputLine.setText("");
      new SubmitAction(ChatScreen.getInstance()).run();
      assertNull("nothing sent", peer.next(55, 1500));
      // a line said by a player: a bubble over it and "name: line" in the first tab; a line of
      // a game character (id from 2000000000): a bubble of the other style and no log line
      int logged = lines(ChatScreen.getInstance().findTab(0)).size();
      CityMapScreen.sendMessage(other.id, "one");
      assertEquals("one", other.bubble.lines[0]);
      assertEquals("h11peer: one", lines(ChatScreen.getInstance().findTab(0)).lastElement());
      // A unit made only on this client, with an id at or above 2000000000. It is removed again so
      // later tests don't meet it.
      Unit npc = new Unit();
      npc.id = 2000000001;
      npc.label = "npc";
      npc.addItem(new OwnedItem((short) 3));
      npc.setPosition(at(8), at(4));
      LevelWorld.addUnit(npc);
      CityMapScreen.sendMessage(npc.id, "two");
      assertEquals("two", npc.bubble.lines[0]);
      // Only "one" was logged; the game character's line added nothing.
      assertEquals(logged + 1, lines(ChatScreen.getInstance().findTab(0)).size());
      LevelWorld.removeUnit(npc);
      // unread: counted while the chat is not on screen, not while it is; showing it clears
      BaseScreen.unreadCount = 0;
      peer.send(-6, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeUTF("one");
      });
      GameHarness.waitFor("one unread", () -> BaseScreen.unreadCount == 1, 3000);
      ChatScreen.getInstance().show(CityMapScreen.getInstance());
      assertEquals(0, BaseScreen.unreadCount);
      peer.send(-6, o -> {
         o.writeInt(GameMidlet.player.id);
         o.writeUTF("two");
      });
      // Nothing changes to wait for, so a fixed pause lets the whisper arrive first.
      Thread.sleep(800);
      assertEquals(0, BaseScreen.unreadCount);
      ChatScreen.getInstance().runCommand(2);
   }
}
