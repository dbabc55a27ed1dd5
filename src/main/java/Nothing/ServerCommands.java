/*
 * Singleton NetworkSender that builds one outgoing packet per method. openStream starts the packet
 * with a signed type byte, fields follow in a fixed order, and flush sends it, so the write order
 * is the wire layout. Some requests also show a wait message or the loading screen. Exceptions
 * from direct output-stream writes are swallowed and flush still runs.
 */
package Nothing;

import Nothing.main.Game;

import Nothing.main.GameMidlet;

import java.io.IOException;

public final class ServerCommands extends NetworkSender {

    private static ServerCommands instance;

    public static ServerCommands getInstance() {
        if (instance == null) {
            instance = new ServerCommands();
        }
        return instance;
    }

    public final void sendHello() {
        openStream((byte) -11);
        writeInt(ClientInfo.version);
        flush();
    }

    /**
     * Frame, building, template and image requests show waitMessage once sent; region and item
     * requests do not.
     */
    public final void requestFrame(short value) {
        openStream((byte) -14);
        writeShort(value);
        flush();
        Game.showMessage(Strings.waitMessage);
    }

    public final void requestBuildings() {
        openStream((byte) -15);
        flush();
        Game.showMessage(Strings.waitMessage);
    }

    public final void requestTemplates() {
        openStream((byte) -16);
        flush();
        Game.showMessage(Strings.waitMessage);
    }

    public final void requestImages() {
        openStream((byte) -37);
        flush();
        Game.showMessage(Strings.waitMessage);
    }

    public final void requestRegions() {
        openStream((byte) -40);
        flush();
    }

    public final void requestItems() {
        openStream((byte) -41);
        flush();
    }

    public final void sendByte(int byteValue) {
        // Dropped silently unless GameMidlet.gameState is 9 or 11.
        if (GameMidlet.gameState != 9 && GameMidlet.gameState != 11) {
            return;
        }
        openStream((byte) 57);
        writeByte(byteValue);
        flush();
    }

    /**
     * A failed write skips the remaining fields, and the packet is still flushed with whatever was
     * written.
     */
    public final void sendShortByte(int shortValue, int byteValue) {
        openStream((byte) -24);
        try {
            stream.getOutputStream().writeShort(shortValue);
            stream.getOutputStream().writeByte(byteValue);
        } catch (Exception e) {
        }
        flush();
    }

    /**
     * Layout is the player index as a short, the count as a short, each index as one byte, then a
     * closing short 0. writeByte keeps only the low 8 bits, so an index of 300 goes out as 44.
     */
    public final void sendShortList(short[] plotIndices, int playerIndex) {
        openStream((byte) -46);
        try {
            stream.getOutputStream().writeShort(playerIndex);
            stream.getOutputStream().writeShort(plotIndices.length);
            for (int i = 0; i < plotIndices.length; i++) {
                stream.getOutputStream().writeByte(plotIndices[i]);
            }
            stream.getOutputStream().writeShort((short) 0);
        } catch (Exception e) {
        }
        flush();
    }

    /**
     * Position goes as grid cells, pixel x and y divided by cellSize and truncated: with a
     * cellSize of 24, an x of 100 sends 4.
     */
    public final void sendBuyFurniture(WorldObject obj) {
        openStream((byte) -74);
        try {
            stream.getOutputStream().writeShort(obj.spriteId);
            stream.getOutputStream().writeByte(obj.x / LevelWorld.cellSize);
            stream.getOutputStream().writeByte(obj.y / LevelWorld.cellSize);
            stream.getOutputStream().writeByte(obj.kind);
        } catch (IOException ioexception) {
        }
        flush();
    }

    /**
     * The one send here that shows the loading screen first.
     */
    public final void sendIntCommand(int value) {
        Game.showLoading();
        openStream((byte) -65);
        writeInt(value);
        flush();
    }

    /**
     * Same layout as sendBuyFurniture, with transform in place of kind in the last byte.
     */
    public final void sendSellFurniture(WorldObject obj) {
        openStream((byte) -66);
        try {
            stream.getOutputStream().writeShort(obj.spriteId);
            stream.getOutputStream().writeByte(obj.x / LevelWorld.cellSize);
            stream.getOutputStream().writeByte(obj.y / LevelWorld.cellSize);
            stream.getOutputStream().writeByte(obj.transform);
        } catch (Exception e) {
        }
        flush();
    }

    public final void sendByteCommand(int byteValue) {
        openStream((byte) -67);
        writeByte(byteValue);
        flush();
    }

    public final void sendIntValue(int intValue) {
        openStream((byte) -69);
        writeInt(intValue);
        flush();
    }

    public final void sendIntRequest(int intValue) {
        openStream((byte) -70);
        writeInt(intValue);
        flush();
    }

    /**
     * A short spriteId, then the two cell pairs in from, to order, then transform, all as bytes.
     */
    public final void sendCoords(int spriteId, int fromCol, int fromRow, int toCol, int toRow, int transform) {
        openStream((byte) -71);
        try {
            stream.getOutputStream().writeShort(spriteId);
            stream.getOutputStream().writeByte(fromCol);
            stream.getOutputStream().writeByte(fromRow);
            stream.getOutputStream().writeByte(toCol);
            stream.getOutputStream().writeByte(toRow);
            stream.getOutputStream().writeByte(transform);
        } catch (IOException ioexception) {
        }
        flush();
    }

    /**
     * mode comes first, then text as modified UTF-8 with a 2-byte length; intValue follows only
     * when mode is 1, so the packet's length depends on mode.
     */
    public final void sendTextFlag(String text, int intValue, int mode) {
        openStream((byte) -75);
        try {
            stream.getOutputStream().writeByte(mode);
            stream.getOutputStream().writeUTF(text);
            if (mode == 1) {
                stream.getOutputStream().writeInt(intValue);
            }
        } catch (IOException ioexception) {
        }
        flush();
    }

    public final void sendShortValue(short shortValue) {
        openStream((byte) -80);
        writeShort(shortValue);
        flush();
    }

    public final void sendByteValue(int value) {
        openStream((byte) -84);
        writeByte(value);
        flush();
    }

    /** Uses count of the container item in slot for the player (the house offer -72). */
    public final void sendUse(int playerId, int slot, int count) {
        // An int player id, then slot and count as single bytes truncated to 8 bits.
        openStream((byte) -72);
        writeInt(playerId);
        writeByte(slot);
        writeByte(count);
        flush();
    }
}
