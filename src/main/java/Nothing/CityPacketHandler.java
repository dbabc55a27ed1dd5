/*
 * Decodes city-map and fishing packets by type. Each field set goes to the CityMapScreen or
 * FishingScene singletons, or to static readers on MainMessageHandler. install makes the one
 * instance the current handler of MainMessageHandler. In several cases a field is present only
 * when an earlier value is -1 or false, so the read order must match the packet layout exactly.
 * Type 78 and unknown types are ignored, and any exception is printed and the packet dropped.
 */
package Nothing;

import Nothing.main.Game;
import java.io.IOException;

/**
 * Handles city and battle packets. It becomes the current packet target of MainMessageHandler
 * when installed.
 */
public final class CityPacketHandler extends NetworkSender implements PacketListener {
    /**
     * Created lazily by install and reused after that.
     */
    private static CityPacketHandler instance;

    /**
     * Repeated calls keep the same instance, but each call assigns currentHandler again and
     * replaces any other handler set there.
     */
    public static void install() {
        if (instance == null) {
            instance = new CityPacketHandler();
        }
        MainMessageHandler.getInstance().currentHandler = instance;
    }

    public final void handlePacket(DataStreamHolder packet) {
        try {
            switch (packet.type) {
                // Carries a full unit record, read by readCityInfo.
                case 51:
                    readCityInfo(packet);
                    return;
                case 53:
                    int effectId = packet.getInputStream().readInt();
                    CityMapScreen.getInstance();
                    CityMapScreen.removeEffect(effectId);
                    return;
                // 54 and 55 hand the stream to MainMessageHandler, which reads the rest of the
                // packet.
                case 54:
                    MainMessageHandler.readUnitMove(packet);
                    return;
                case 55:
                    MainMessageHandler.readUnitMessage(packet);
                    return;
                case 57:
                    int unitId2 = packet.getInputStream().readInt();
                    byte code = packet.getInputStream().readByte();
                    CityMapScreen.getInstance();
                    CityMapScreen.applyAction(unitId2, code);
                    return;
                case 58:
                    int giverId = packet.getInputStream().readInt();
                    int receiverId = packet.getInputStream().readInt();
                    short giftId = packet.getInputStream().readShort();
                    // A gift id of -1 means a notice follows. Otherwise notice stays empty.
                    String notice = "";
                    if (giftId == -1) {
                        notice = packet.getInputStream().readUTF();
                    }
                    int value = packet.getInputStream().readInt();
                    byte kind = packet.getInputStream().readByte();
                    CityMapScreen.getInstance().onAction(giverId, receiverId, giftId, notice, value, kind);
                    return;
                case 59:
                    int challengerId = packet.getInputStream().readInt();
                    int challengedId = packet.getInputStream().readInt();
                    short outcome = packet.getInputStream().readShort();
                    String message = "";
                    // An outcome of -1 means message text follows in place of stunTicks. Exactly one of
                    // the two is read, and the other keeps its default.
                    short stunTicks = 0;
                    if (outcome == -1) {
                        message = packet.getInputStream().readUTF();
                    } else {
                        stunTicks = packet.getInputStream().readShort();
                    }
                    CityMapScreen.getInstance().showPrompt(challengerId, challengedId, outcome, message, stunTicks);
                    return;
                case 60:
                    // A count byte is followed by that many signed bytes, each widened to int. A
                    // negative count makes the array allocation throw, and the catch drops the
                    // packet. Game.refresh runs only after the flags are set.
                    int groupCount2 = packet.getInputStream().readByte();
                    int[] allowed = new int[groupCount2];
                    for (int i = 0; i < groupCount2; i++) {
                        allowed[i] = packet.getInputStream().readByte();
                    }
                    CityMapScreen.getInstance().setFlags(allowed);
                    Game.refresh();
                    return;
                // 78 shares the default branch and is ignored. Because switch order doesn't
                // matter, the cases below still match.
                case 78:
                default:
                    return;
                case 82:
                    int slotId = packet.getInputStream().readInt();
                    FishingScene.getInstance().openEntry(slotId);
                    return;
                case 84:
                    int slotType = packet.getInputStream().readInt();
                    short slotCount = packet.getInputStream().readShort();
                    FishingScene.getInstance().stopPlayback(slotType, slotCount);
                    return;
                case 85:
                    int slotType2 = packet.getInputStream().readInt();
                    FishingScene.getInstance().removeSlot(slotType2);
                    return;
                case 86:
                    // true carries nothing more. false is followed by a UTF error text, and msg
                    // stays empty on success.
                    boolean ok = packet.getInputStream().readBoolean();
                    String msg = "";
                    if (!ok) {
                        msg = packet.getInputStream().readUTF();
                    }
                    FishingScene.getInstance().onLoadResult(ok, msg);
                    return;
                case 87:
                    int slot2Id = packet.getInputStream().readInt();
                    byte slotState = packet.getInputStream().readByte();
                    FishingScene.getInstance();
                    FishingScene.addSlot(slot2Id, slotState);
                    return;
                case 88:
                    // Read as int, byte, byte, int, short, and forwarded to sendRequest in that
                    // order.
                    int unitId = packet.getInputStream().readInt();
                    byte btnCount = packet.getInputStream().readByte();
                    byte defaultBtn = packet.getInputStream().readByte();
                    int x2 = packet.getInputStream().readInt();
                    short y2 = packet.getInputStream().readShort();
                    FishingScene.getInstance().sendRequest(unitId, btnCount, defaultBtn, x2, y2);
                    return;
                case 91:
                    int slot3Id = packet.getInputStream().readInt();
                    short cycle = packet.getInputStream().readShort();
                    short speed = packet.getInputStream().readShort();
                    // A count byte is followed by that many blocks, each a short length and then
                    // that many bytes. A count of 0 gives an empty array.
                    byte sectionCount = packet.getInputStream().readByte();
                    byte[][] sections = new byte[sectionCount][];
                    for (int i2 = 0; i2 < sectionCount; i2++) {
                        int sectLen = packet.getInputStream().readShort();
                        sections[i2] = new byte[sectLen];
                        packet.getInputStream().read(sections[i2]);
                    }
                    FishingScene.getInstance().startPlayback(slot3Id, cycle, speed, sections);
                    return;
                case -69:
                    // No payload. The confirm dialog gets a KickedOutAction bound to this handler.
                    Game.showConfirm(Strings.kickedOut, new KickedOutAction(this));
                    return;
                case -68:
                    byte pickerMode = packet.getInputStream().readByte();
                    int pickerTarget = packet.getInputStream().readInt();
                    CityMapScreen.getInstance().onTargetAction(pickerMode, pickerTarget);
                    return;
                case -38:
                    short buildingId = packet.getInputStream().readShort();
                    int index = 0;
                    // A building id of -1 carries no index, and index stays 0.
                    if (buildingId != -1) {
                        index = packet.getInputStream().readInt();
                    }
                    CityMapScreen.getInstance();
                    CityMapScreen.applyUpgrade(buildingId, index);
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Unit from the stream in this fixed order: id, name, item count with that many
     * short item ids, x, y, effect icon, delay byte and icon id. It then passes the unit to
     * CityMapScreen.assignUnit. Read errors go to the caller, which in handlePacket is the catch.
     */
    public static void readCityInfo(DataStreamHolder packet) throws IOException {
        Unit unit = new Unit();
        unit.id = packet.getInputStream().readInt();
        unit.setName(packet.getInputStream().readUTF());
        byte itemCount = packet.getInputStream().readByte();
        for (int i = 0; i < itemCount; i++) {
            unit.addItem(new OwnedItem(packet.getInputStream().readShort()));
        }
        unit.x = packet.getInputStream().readShort();
        unit.y = packet.getInputStream().readShort();
        unit.effectIcon = packet.getInputStream().readByte();
        // Stored as 100 minus the received byte, cast back to byte. For example, 30 becomes 70 and
        // 0 becomes 100. A received -100 gives 200, which wraps to -56.
        unit.delay = (byte) (100 - packet.getInputStream().readByte());
        unit.iconId = packet.getInputStream().readShort();
        CityMapScreen.getInstance().assignUnit(unit);
    }
}
