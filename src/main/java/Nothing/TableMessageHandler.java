/*
 * Handles the card-table packets that MessageDispatcher passes on for types it does not know.
 * register sets a four-seat table in game mode 1, titles the room list for TienLenScreen and
 * installs INSTANCE as the dispatcher's fallback. handlePacket reads each packet meant for the
 * current table and forwards deals, plays, skips, game end, results, winner hands and text to
 * TienLenScreen. Exceptions are printed and the packet is dropped.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

public final class TableMessageHandler extends NetworkSender implements PacketListener {
   private static TableMessageHandler INSTANCE = new TableMessageHandler();

   public static void register() {
      // Game mode 1 makes the dispatcher's type 8 advance the turn with 61.
      BattleScreen.maxUnits = 4;
      BoardListScreen.gameMode = 1;
      RoomListScreen.setTitle(0, TienLenScreen.getInstance());
      MessageDispatcher.INSTANCE.fallbackHandler = INSTANCE;
   }

   public final void handlePacket(DataStreamHolder packet) {
      try {
         // Every packet here begins with a group byte and a number byte. Both are consumed before
         // the type switch, and the packet is dropped when isCurrentTable rejects them.
         if(!BattleScreen.isCurrentTable(packet.getInputStream().readByte(), packet.getInputStream().readByte())) {
            return;
         }

         switch (packet.type) {
            // Deal: a turn-seconds byte, 13 card bytes, then the first player's id.
            case 20:
               byte turnSeconds = packet.getInputStream().readByte();
               Vector hand = new Vector();

               // A deal always carries exactly 13 cards.
               for(int i = 0; i < 13; ++i) {
                  hand.addElement(new Card(packet.getInputStream().readByte()));
               }

               int firstPlayerId = packet.getInputStream().readInt();
               Game.refresh();
               BattleScreen.clearFlags();
               TienLenScreen.getInstance().deal(firstPlayerId, turnSeconds, hand);
               // After the deal is applied, a type 53 packet is begun and flushed; a failure to
               // begin it is ignored and the flush still runs.
               GameConnection connection = GameConnection.getInstance();

               try {
                  connection.beginPacket((byte)53);
               } catch (Exception e) {
                  ;
               }

               connection.flush();
               return;
            // Play: player id, a card count, that many card bytes, then the next player's id;
            // paused is set before the cards are shown.
            case 21:
               int playerId = packet.getInputStream().readInt();
               byte playedCount = packet.getInputStream().readByte();
               byte[] playedCards = new byte[playedCount];

               for(int i = 0; i < playedCount; ++i) {
                  playedCards[i] = packet.getInputStream().readByte();
               }

               int nextPlayerId = packet.getInputStream().readInt();
               BattleScreen.paused = true;
               TienLenScreen.getInstance().showPlayed(playerId, playedCards, nextPlayerId);
               BattleScreen.layoutUnits();
               return;
            // Skip: the skipper's id, the next player's id and a new-round flag.
            case 49:
               int skipperId = packet.getInputStream().readInt();
               int nextId = packet.getInputStream().readInt();
               boolean newRound = packet.getInputStream().readBoolean();
               TienLenScreen.getInstance().onSkip(skipperId, nextId, newRound);
               return;
            case 50:
               TienLenScreen.getInstance().firstGame = false;
               TienLenScreen.getInstance();
               TienLenScreen.endGame();
               // The revealed hand is optional and is read only when bytes remain after the type.
               if(packet.getInputStream().available() > 0) {
                  int handOwnerId = packet.getInputStream().readInt();
                  byte handCount = packet.getInputStream().readByte();
                  byte[] handCards = new byte[handCount];

                  for(int i = 0; i < handCount; ++i) {
                     handCards[i] = packet.getInputStream().readByte();
                  }

                  TienLenScreen.getInstance().showRevealedHand(handOwnerId, handCards);
                  return;
               }
               // Without a revealed hand, control leaves through break and the method ends after
               // the try.
               break;
            // Result: player id, rank byte, money change and score change, passed unchanged to
            // applyResult.
            case 51:
               int resultPlayerId = packet.getInputStream().readInt();
               byte rank = packet.getInputStream().readByte();
               int moneyChange = packet.getInputStream().readInt();
               int scoreChange = packet.getInputStream().readInt();
               TienLenScreen.getInstance();
               TienLenScreen.applyResult(resultPlayerId, rank, moneyChange, scoreChange);
               return;
            case 53:
               // Winner: the winner's id, then up to 13 card bytes.
               int winnerId = packet.getInputStream().readInt();
               byte[] winnerCards = new byte[13];

               // If fewer than 13 cards arrive, the hand is not shown. The game still
               // ends and the result message is still shown.
               try {
                  for(int i = 0; i < 13; ++i) {
                     winnerCards[i] = packet.getInputStream().readByte();
                  }
               } catch (Exception e) {
                  winnerCards = null;
               }

               Game.refresh();
               TienLenScreen.getInstance();
               TienLenScreen.endGame();
               if(winnerCards != null) {
                  TienLenScreen.getInstance().showRevealedHand(winnerId, winnerCards);
               }

               BattleScreen.showUnitMessage(winnerId, Strings.winner);
               return;
            case 54:
               String text = packet.getInputStream().readUTF();
               TienLenScreen.getInstance().showText(text);
               return;
            // Other types have consumed only the two header bytes and are ignored.
            default:
               return;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
