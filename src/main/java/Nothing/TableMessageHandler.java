package Nothing;

import Nothing.main.Game;

import java.util.Vector;

/**
 * Handles the table packets that MessageDispatcher does not handle itself.
 */
public final class TableMessageHandler extends NetworkSender implements PacketListener {
   private static TableMessageHandler INSTANCE = new TableMessageHandler();

   /**
    * Sets up a four-seat table. gameMode 1 makes the dispatcher's table start advance with 61.
    * This handler is then installed as the dispatcher's fallback.
    */
   public static void register() {
      BattleScreen.maxUnits = 4;
      BoardListScreen.gameMode = 1;
      RoomListScreen.setTitle(0, ItemSelectScreen.getInstance());
      MessageDispatcher.INSTANCE.fallbackHandler = INSTANCE;
   }

   public final void handlePacket(DataStreamHolder packet) {
      try {
         // Every packet here begins with a group byte and a number byte. Both are consumed before
         // the type switch, and the packet is dropped when hasScore rejects them.
         if(!BattleScreen.hasScore(packet.getInputStream().readByte(), packet.getInputStream().readByte())) {
            return;
         }

         switch (packet.type) {
            case 20:
               byte roundType = packet.getInputStream().readByte();
               Vector moves = new Vector();

               // A round always carries exactly 13 move bytes.
               for(int i = 0; i < 13; ++i) {
                  moves.addElement(new Tile(packet.getInputStream().readByte()));
               }

               int battleId = packet.getInputStream().readInt();
               Game.refresh();
               BattleScreen.clearFlags();
               ItemSelectScreen.getInstance().openWith(battleId, roundType, moves);
               GameConnection connection = GameConnection.getInstance();

               // Packet 53 is sent back as a reply. A failure while starting it is ignored, and
               // flush is still called.
               try {
                  connection.beginPacket((byte)53);
               } catch (Exception e) {
                  ;
               }

               connection.flush();
               return;
            case 21:
               int setupId = packet.getInputStream().readInt();
               byte setupCount = packet.getInputStream().readByte();
               // The count is a signed byte. A negative value throws, and the outer catch only
               // logs it.
               byte[] setupBytes = new byte[setupCount];

               for(int i = 0; i < setupCount; ++i) {
                  setupBytes[i] = packet.getInputStream().readByte();
               }

               int setupValue = packet.getInputStream().readInt();
               BattleScreen.paused = true;
               ItemSelectScreen.getInstance().setupItems(setupId, setupBytes, setupValue);
               BattleScreen.layoutUnits();
               return;
            case 49:
               int itemId = packet.getInputStream().readInt();
               int itemValue = packet.getInputStream().readInt();
               boolean itemFlag = packet.getInputStream().readBoolean();
               ItemSelectScreen.getInstance().openItem(itemId, itemValue, itemFlag);
               return;
            case 50:
               ItemSelectScreen.getInstance().autoSubmit = false;
               ItemSelectScreen.getInstance();
               ItemSelectScreen.resetBattle();
               // The footer is optional and is read only when bytes remain after the type.
               if(packet.getInputStream().available() > 0) {
                  int footerId = packet.getInputStream().readInt();
                  byte footerCount = packet.getInputStream().readByte();
                  byte[] footerBytes = new byte[footerCount];

                  for(int i = 0; i < footerCount; ++i) {
                     footerBytes[i] = packet.getInputStream().readByte();
                  }

                  ItemSelectScreen.getInstance().loadFooter(footerId, footerBytes);
                  return;
               }
               break;
            case 51:
               int bonusUnitId = packet.getInputStream().readInt();
               byte bonusType = packet.getInputStream().readByte();
               int bonusValue = packet.getInputStream().readInt();
               int bonusExtra = packet.getInputStream().readInt();
               ItemSelectScreen.getInstance();
               ItemSelectScreen.applyItemBonus(bonusUnitId, bonusType, bonusValue, bonusExtra);
               return;
            case 53:
               int resultId = packet.getInputStream().readInt();
               byte[] resultBytes = new byte[13];

               // If fewer than 13 result bytes arrive, the footer is not loaded. The battle is
               // still reset and the result message is still shown.
               try {
                  for(int i = 0; i < 13; ++i) {
                     resultBytes[i] = packet.getInputStream().readByte();
                  }
               } catch (Exception e) {
                  resultBytes = null;
               }

               Game.refresh();
               ItemSelectScreen.getInstance();
               ItemSelectScreen.resetBattle();
               if(resultBytes != null) {
                  ItemSelectScreen.getInstance().loadFooter(resultId, resultBytes);
               }

               BattleScreen.showUnitMessage(resultId, Strings.winner);
               return;
            case 54:
               String text = packet.getInputStream().readUTF();
               ItemSelectScreen.getInstance().showText(text);
               return;
            default:
               return;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
