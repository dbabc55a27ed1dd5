/*
 * Main packet listener: register installs INSTANCE as MainMessageHandler's current handler, and
 * handlePacket switches on the packet type to read room lists, board lists, table starts, chat,
 * kicks, joins, leaves, active flags, turn changes, bonuses and game selection. Each case reads
 * the body in a fixed field order and passes the values to the list, table and card screens. Types
 * with no case go to fallbackHandler, which TableMessageHandler.register fills. The static table
 * is the BattleScreen that the table packets act on.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.util.Vector;

public final class MessageDispatcher extends NetworkSender implements PacketListener {
   public static MessageDispatcher INSTANCE = new MessageDispatcher();
   /**
    * Receives every packet type the switch does not handle; TableMessageHandler.register assigns
    * it.
    */
   public PacketListener fallbackHandler;
   /**
    * Table screen that type 8 starts and that types 12, 14 and 19 update through instance calls.
    */
   public static BattleScreen table;

   /**
    * Makes INSTANCE the receiver of every packet that MainMessageHandler forwards.
    */
   public static void register() {
      MainMessageHandler.getInstance().currentHandler = INSTANCE;
   }

   /**
    * Any exception while reading or applying a packet is printed and the rest of that packet is
    * dropped, so screens may be left partly updated.
    */
   public final void handlePacket(DataStreamHolder packet) {
      try {
         switch (packet.type) {
            // Room list: four-byte entries (number, type, a skipped byte, players) are read until
            // the stream is empty, then the room list is shown.
            case 6:
               Vector triplets = new Vector();

               while (packet.getInputStream().available() > 0) {
                  RoomEntry triplet;
                  (triplet = new RoomEntry()).number = packet.getInputStream().readByte();
                  triplet.type = packet.getInputStream().readByte();
                  // The third byte is read only to keep the stream aligned with the next entry.
                  packet.getInputStream().readByte();
                  triplet.players = packet.getInputStream().readByte();
                  triplets.addElement(triplet);
               }

               RoomListScreen.getInstance().setItems(triplets);
               RoomListScreen.getInstance().show();
               Game.refresh();
               break;
            // Board list: one category byte, then seven-byte entries (number, packed players/seats
            // byte, flag byte, four-byte bet) until the stream is empty.
            case 7:
               Vector items = new Vector();
               byte category = packet.getInputStream().readByte();

               while (packet.getInputStream().available() > 0) {
                  BoardInfo info;
                  (info = new BoardInfo()).number = packet.getInputStream().readByte();
                  int packed;
                  // The low nibble is the players and the high nibble is the seats, e.g. 0x53 (83)
                  // gives players 3 and seats 5. Both stay in 0..15 because the byte is read
                  // unsigned.
                  info.players = (byte)((packed = packet.getInputStream().readUnsignedByte()) % 16);
                  info.seats = (byte)(packed / 16);
                  packed = packet.getInputStream().readUnsignedByte();
                  // Bit 0 marks a board with a password, bit 1 one in play; other bits are ignored.
                  info.hasPassword = (packed & 1) != 0;
                  info.playing = (packed & 2) != 0;
                  info.bet = packet.getInputStream().readInt();
                  // The list label is the bet formatted by Game.formatNumber.
                  info.label = (new StringBuffer(String.valueOf(Game.formatNumber(info.bet)))).append(Strings.emptyString).toString();
                  items.addElement(info);
               }

               BoardListScreen.getInstance().category = category;
               BoardListScreen.getInstance().setItems(items);
               BoardListScreen.getInstance().show();
               BoardListScreen.getInstance().refreshSelection();
               Game.refresh();
               break;
            // Table start: syncState is 0 while the table is built and returns to 1 only after it
            // is shown. The header is group, number, a unit id and a second id, followed by unit
            // records until the stream ends.
            case 8:
               Game.syncState = 0;
               byte roomGroup = packet.getInputStream().readByte();
               byte roomNumber = packet.getInputStream().readByte();
               int unitId = packet.getInputStream().readInt();
               int secondId = packet.getInputStream().readInt();
               Vector units = new Vector();

               int score;
               while (packet.getInputStream().available() > 0) {
                  Unit unit;
                  (unit = new Unit()).id = packet.getInputStream().readInt();
                  // An id of -1 marks an empty seat; only the four id bytes are read and the name
                  // is set to empty.
                  if (unit.id != -1) {
                     unit.setName(packet.getInputStream().readUTF());
                     unit.setIndex(packet.getInputStream().readInt());
                     // A full record continues with an item count byte, that many shorts, the
                     // score, a hidden flag and the icon short; a count of zero or below reads no
                     // items.
                     byte itemCount = packet.getInputStream().readByte();
                     int itemIndex = 0;

                     while (true) {
                        if (itemIndex >= itemCount) {
                           score = packet.getInputStream().readInt();
                           unit.setScore(score);
                           unit.isHidden = packet.getInputStream().readBoolean();
                           // When the record is the local player, the score and index are copied
                           // to GameMidlet.player.
                           if (unit.id == GameMidlet.player.id) {
                              GameMidlet.player.setScore(score);
                              GameMidlet.player.setIndex(unit.getIndex());
                           }

                           unit.iconId = packet.getInputStream().readShort();
                           break;
                        }

                        unit.addItem(new OwnedItem(packet.getInputStream().readShort()));
                        ++itemIndex;
                     }
                  } else {
                     unit.setName("");
                  }

                  units.addElement(unit);
               }

               // table.start receives the units first; the loop below then adjusts them in place.
               table.start(roomGroup, roomNumber, unitId, secondId, units);
               TienLenScreen.getInstance().firstGame = true;
               BattleScreen.paused = false;
               int unitCount = units.size();
               int unitIndex = 0;

               // The loop hides the unit whose id equals the header unit id and resyncs the local
               // player's index. It leaves through return once all units have been visited, so
               // nothing after the switch runs for this type.
               while (true) {
                  if (unitIndex >= unitCount) {
                     // Game mode 0 advances the turn with 60, any other mode with 61.
                     if (BoardListScreen.gameMode == 0) {
                        table.advanceTurn(60);
                     } else {
                        table.advanceTurn(61);
                     }

                     table.show();
                     TienLenScreen.getInstance();
                     TienLenScreen.stopRunning(false);
                     Game.refresh();
                     Game.syncState = 1;
                     return;
                  }

                  Unit listed;
                  if ((listed = (Unit)units.elementAt(unitIndex)).id == unitId) {
                     listed.isHidden = true;
                  }

                  if (listed.id == GameMidlet.player.id) {
                     GameMidlet.player.setIndex(listed.getIndex());
                  }

                  ++unitIndex;
               }
            // This case reuses the variables declared in case 8. The chat line is ignored unless
            // BattleScreen.isCurrentTable accepts this group and number.
            case 9:
               roomGroup = packet.getInputStream().readByte();
               roomNumber = packet.getInputStream().readByte();
               unitId = packet.getInputStream().readInt();
               String message = packet.getInputStream().readUTF();
               if (BattleScreen.isCurrentTable(roomGroup, roomNumber)) {
                  BattleScreen.showUnitMessage(unitId, message);
               }
               break;
            // Kick: the unit is removed from the current table; if it is the local player, a
            // dialog with BackToBoardListAction is shown.
            case 11:
               roomGroup = packet.getInputStream().readByte();
               roomNumber = packet.getInputStream().readByte();
               unitId = packet.getInputStream().readInt();
               if (BattleScreen.isCurrentTable(roomGroup, roomNumber)) {
                  BattleScreen.removeUnit(unitId);
                  if (unitId == GameMidlet.player.id) {
                     Game.showDialog(Strings.youAreKicked, new BackToBoardListAction(this));
                  }
               }
               break;
            // Join: a seat byte, then a unit record laid out like type 8 but with no -1 empty case
            // and no hidden flag. The unit is placed visible with state 0 and replaces whatever is
            // in that seat.
            case 12:
               Unit joined = new Unit();
               byte seat = packet.getInputStream().readByte();
               joined.id = packet.getInputStream().readInt();
               joined.setName(packet.getInputStream().readUTF());
               joined.setIndex(packet.getInputStream().readInt());
               byte joinedItemCount = packet.getInputStream().readByte();

               for (int i = 0; i < joinedItemCount; ++i) {
                  joined.addItem(new OwnedItem(packet.getInputStream().readShort()));
               }

               joined.state = 0;
               joined.setScore(packet.getInputStream().readInt());
               joined.iconId = packet.getInputStream().readShort();
               joined.isHidden = false;
               TienLenScreen.getInstance().firstGame = true;
               joined.isHidden = false;
               table.replaceUnit(seat, joined);
               break;
            // Leave: the unit id and the new owner id are read; firstGame is set true, as in types
            // 8 and 12.
            case 14:
               unitId = packet.getInputStream().readInt();
               int ownerId = packet.getInputStream().readInt();
               // The table error is shown only while playing a two-seat table.
               if (BattleScreen.playing && BattleScreen.maxUnits == 2) {
                  table.showError(Strings.enemyExitWin);
               }

               TienLenScreen.getInstance().firstGame = true;
               BattleScreen.removeUnit(unitId);
               BattleScreen.setOwner(ownerId);
               break;
            // Active flag for a unit; the screen is refreshed first only when it is the local
            // player.
            case 16:
               unitId = packet.getInputStream().readInt();
               boolean active = packet.getInputStream().readBoolean();
               if (unitId == GameMidlet.player.id) {
                  Game.refresh();
               }

               BattleScreen.setActive(unitId, active);
               break;
            // Turn change, read as group, number and unit id.
            case 19:
               roomGroup = packet.getInputStream().readByte();
               roomNumber = packet.getInputStream().readByte();
               unitId = packet.getInputStream().readInt();
               if (BattleScreen.isCurrentTable(roomGroup, roomNumber)) {
                  // The answer to the bet change, which waits for it (BattleScreen command 100).
                  Game.hideLoading();
                  table.setTurn(unitId);
               }
               break;
            case 52:
               // Two leading bytes are skipped. Unlike types 9, 11 and 19, this packet is applied
               // without the isCurrentTable check.
               packet.getInputStream().readByte();
               packet.getInputStream().readByte();
               unitId = packet.getInputStream().readInt();
               // A zero amount, or a unit not found at the table, changes nothing and shows no
               // message.
               int amount = packet.getInputStream().readInt();
               String bonusMessage = packet.getInputStream().readUTF();
               Unit target = BattleScreen.findUnit(unitId);
               if (amount != 0 && target != null) {
                  // The amount is added to the unit's index and copied to the local player when
                  // the ids match; e.g. index 500 with amount -120 becomes 380.
                  target.setIndex(target.getIndex() + amount);
                  if (GameMidlet.player.id == unitId) {
                     GameMidlet.player.setIndex(target.getIndex());
                  }

                  BattleScreen.showUnitMessage(unitId, bonusMessage);
                  BattleScreen.showDamage(unitId, amount);
               }
               break;
            // Game selection: the subtype byte picks the handler to install (1 and 5 enter the
            // board game with 1 and 0, 3 registers the table handler, 7 initialises Phom). Any
            // other byte returns without the notice or the ping.
            case 61:
               switch (packet.getInputStream().readByte()) {
                  case 1:
                     BoardGameMessageHandler.enter(1);
                     break;
                  case 3:
                     TableMessageHandler.register();
                     break;
                  case 5:
                     BoardGameMessageHandler.enter(0);
                     break;
                  case 7:
                     PhomMessageHandler.init();
                     break;
                  default:
                     return;
               }

               // After the handler is installed, the notice is shown and a ping is sent.
               Game.showNotice(Strings.goToBoard);
               GameConnection.getInstance().sendPing();
               break;
            default:
               fallbackHandler.handlePacket(packet);
               break;
         }

      } catch (Exception e) {
         e.printStackTrace();
         return;
      }
   }
}
