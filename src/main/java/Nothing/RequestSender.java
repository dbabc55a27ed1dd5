package Nothing;

import java.util.Vector;

import Nothing.main.GameMidlet;

/**
 * Sender of the global, login and mode requests. Each request uses the type byte of the reply it
 * asks for; the generic ones (open, sendCommand) take their type byte from the caller, and those
 * that only get an alert back use types of their own from 100 up.
 */
public final class RequestSender extends NetworkSender {
   private static RequestSender instance;

   public static RequestSender getInstance() {
      if (instance == null) {
         instance = new RequestSender();
      }
      return instance;
   }

   /** Asks for a mode (3 casino, 8 city map, 9 park area, 10 farm, 11 house); answered by -1. */
   public final void requestScreen(int state) {
      openStream((byte) -1);
      writeByte(state);
      flush();
   }

   /** Asks for the map of the area in the given mode; answered by -93. */
   public final void requestMapMode(byte mode) {
      openStream((byte) -93);
      writeByte(mode);
      flush();
   }

   /** The recharge menu; answered by -23. */
   public final void requestExtraScreen() {
      openStream((byte) -23);
      flush();
   }

   /**
    * Asks for a unit's info by id; the id goes as a full int.
    */
   public final void requestUnitInfo(int unitId) {
      openStream((byte) 34);
      writeInt(unitId);
      flush();
   }

   /** Chooses the table game (1, 3, 5 or 7); the lobby answers with 61. */
   public final void sendAction(int gameType) {
      openStream((byte) 61);
      writeByte(gameType);
      flush();
   }

   /** Throws the item at the angle (0..180) picked on the aim wheel. */
   public final void sendAction(int itemId, int angle) {
      // Alert-only type 100; the receiver reads the item id, then the angle, both as shorts.
      openStream((byte) 100);
      writeShort(itemId);
      writeShort(angle);
      flush();
   }

   /** Private message; the peer gets -6. */
   public final void sendMessage(int peerId, String text) {
      openStream((byte) -6);
      writeInt(peerId);
      writeString(text);
      flush();
   }

   /** Sends a request whose type the caller gives (4 with the login text), with its text if any. */
   public final void open(byte type, String text) {
      openStream(type);
      // A null text sends the type byte alone; an empty string is still written.
      if (text != null) {
         writeString(text);
      }
      flush();
   }

   /** Sends a request whose type the caller gives, for the target unit (-1 for none). */
   public final void sendCommand(int type, int target) {
      // The int type is cast to a byte, so only its low 8 bits go out, e.g. 300 is sent as 44.
      openStream((byte) type);
      writeInt(target);
      flush();
   }

   /** Registers a new player; answered by -52 with the name to log in with. */
   public final void register(String name, String password) {
      openStream((byte) -52);
      writeString(name);
      writeString(password);
      flush();
   }

   /** Changes the password (old, new). */
   public final void changePassword(String oldPassword, String newPassword) {
      openStream((byte) 101);
      writeString(oldPassword);
      writeString(newPassword);
      flush();
   }

   /** Sends the look chosen on the character screen (the player's items); answered by -35. */
   public final void submit() {
      // The count goes through writeByte, so the list must stay within one byte's range; the ids
      // follow in list order.
      Vector items = GameMidlet.player.items;
      openStream((byte) -35);
      writeByte(items.size());
      for (int i = 0; i < items.size(); i++) {
         writeShort(((OwnedItem) items.elementAt(i)).itemId);
      }
      flush();
   }

   /**
    * Alert-only type 102: item id as a short, then the amount as an int.
    */
   public final void sell(int itemId, int amount) {
      openStream((byte) 102);
      writeShort(itemId);
      writeInt(amount);
      flush();
   }

   /**
    * Alert-only type 103 carrying a single int index.
    */
   public final void useItem(int index) {
      openStream((byte) 103);
      writeInt(index);
      flush();
   }

   /**
    * Alert-only type 104; fields go int, byte, int, byte, and the receiver must read them in that
    * order.
    */
   public final void apply(int type, byte kind, int index, byte mode) {
      openStream((byte) 104);
      writeInt(type);
      writeByte(kind);
      writeInt(index);
      writeByte(mode);
      flush();
   }

   /** Asks for the list page "id-kind-value"; answered by -81 with that key. */
   public final void requestPage(int id, byte kind, int value) {
      openStream((byte) -81);
      writeInt(id);
      writeByte(kind);
      writeInt(value);
      flush();
   }

   /** Accepts the server notice -60. */
   public final void sendItemUse(int id, byte flag, int playerId) {
      openStream((byte) -60);
      writeInt(id);
      writeByte(flag);
      writeInt(playerId);
      flush();
   }

   /** Picks an entry of the reward list -83 for the unit (-1 for none). */
   public final void sendZoneUpdate(int entryId, int unitId) {
      openStream((byte) -83);
      writeInt(entryId);
      writeInt(unitId);
      flush();
   }

   /**
    * Alert-only types 105 and 106 each carry one byte.
    */
   public final void setState(int state) {
      openStream((byte) 105);
      writeByte(state);
      flush();
   }

   public final void setStatus(int status) {
      openStream((byte) 106);
      writeByte(status);
      flush();
   }

   /**
    * Alert-only type 107 with a short option.
    */
   public final void selectOption(short option) {
      openStream((byte) 107);
      writeShort(option);
      flush();
   }

   /**
    * Alert-only type 108: the type byte alone, no body.
    */
   public final void closeMenu() {
      openStream((byte) 108);
      flush();
   }

   /**
    * Alert-only types 109 and 110 each carry one byte.
    */
   public final void setSlot(byte slot) {
      openStream((byte) 109);
      writeByte(slot);
      flush();
   }

   public final void showTeam(int panelType) {
      openStream((byte) 110);
      writeByte(panelType);
      flush();
   }

   /** Asks for a sound sample not in the cache; answered by -51. */
   public final void requestSample(byte sampleId) {
      openStream((byte) -51);
      writeByte(sampleId);
      flush();
   }

   /** Scratch-card recharge: provider prefix, serial, card code. */
   public final void saveLogin(String provider, String serial, String code) {
      // The three strings go in this fixed order: provider, serial, code.
      openStream((byte) 111);
      writeString(provider);
      writeString(serial);
      writeString(code);
      flush();
   }

   /**
    * Alert-only type 112 with one byte slot.
    */
   public final void selectSlot(int slot) {
      openStream((byte) 112);
      writeByte(slot);
      flush();
   }

   /** Confirms a point of the server map -92. */
   public final void sendSlotSelect(byte slot, byte level) {
      openStream((byte) -92);
      writeByte(slot);
      writeByte(level);
      flush();
   }

   /** Answers the dialog -53. */
   public final void activate(int value) {
      openStream((byte) -53);
      writeByte(value);
      flush();
   }

   /** Answers the dialog -90. */
   public final void deactivate(int value) {
      openStream((byte) -90);
      writeByte(value);
      flush();
   }

   /** The house form asked for by -88 (two short fields). */
   public final void sendForm(String first, String second) {
      openStream((byte) -88);
      writeString(first);
      writeString(second);
      flush();
   }

   /**
    * Alert-only type 113: byte mode, int target, short value, in that order.
    */
   public final void sendItemAction(int mode, int target, int value) {
      openStream((byte) 113);
      writeByte(mode);
      writeInt(target);
      writeShort(value);
      flush();
   }

   /**
    * Alert-only type 114: short value, then byte mode.
    */
   public final void sendItemCommand(int value, byte mode) {
      openStream((byte) 114);
      writeShort(value);
      writeByte(mode);
      flush();
   }

   /**
    * Alert-only type 115: the string first, then the mode byte.
    */
   public final void applyItem(String value, byte mode) {
      openStream((byte) 115);
      writeString(value);
      writeByte(mode);
      flush();
   }
}
