/*
 * Switches the client into one of two board games and decodes the packets for the current table.
 * enter picks the CoTuongScreen singleton for mode 0 (title index 3) or a CaroScreen for any other
 * mode (title index 2). It then makes the shared instance MessageDispatcher's fallback handler.
 * handlePacket drops packets for other tables and forwards moves, results and messages to
 * MessageDispatcher.table, which it uses without checking for null. Any exception while reading is
 * printed, and the rest of that packet is dropped.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

public final class BoardGameMessageHandler extends NetworkSender implements PacketListener {
    /**
     * The single instance, created when the class loads. enter hands it to the dispatcher.
     */
    private static BoardGameMessageHandler instance = new BoardGameMessageHandler();

    /**
     * Both branches first reset BattleScreen.maxUnits to 2 and BoardListScreen.gameMode to 0. Mode
     * 0 chooses CoTuong, and every other value chooses Caro.
     */
    public static void enter(int mode) {
        BattleScreen.maxUnits = 2;
        BoardListScreen.gameMode = 0;
        int gameIndex;
        BattleScreen gameScreen;
        if (mode == 0) {
            gameIndex = 3;
            gameScreen = CoTuongScreen.getInstance();
        } else {
            gameIndex = 2;
            // CaroScreen keeps its own static instance. One is made on first entry and reused on
            // later entries.
            if (CaroScreen.instance == null) {
                gameScreen = new CaroScreen();
                CaroScreen.instance = (CaroScreen) gameScreen;
            } else {
                gameScreen = CaroScreen.instance;
            }
        }
        RoomListScreen.setTitle(gameIndex, gameScreen);
        // Replaces whatever fallback handler the dispatcher held before.
        MessageDispatcher.INSTANCE.fallbackHandler = instance;
    }

    public final void handlePacket(DataStreamHolder dataStreamHolder) {
        try {
            // Type 37 leaves these at -1. isCurrentTable is still called with them, but the type
            // test on the right admits the packet either way.
            byte roomGroup = -1;
            byte roomNumber = -1;
            // Every type except 37 starts with two bytes checked by isCurrentTable. When the check
            // fails, the rest of the packet is left unread.
            if (dataStreamHolder.type != 37) {
                roomGroup = dataStreamHolder.getInputStream().readByte();
                roomNumber = dataStreamHolder.getInputStream().readByte();
            }
            if (BattleScreen.isCurrentTable(roomGroup, roomNumber) || dataStreamHolder.type == 37) {
                switch (dataStreamHolder.type) {
                    // Game start. If the table is a CoTuongScreen, refreshSlots takes the int as
                    // the id of the player who moves first and the byte as the seconds per turn.
                    case 20:
                        byte spawnCell = dataStreamHolder.getInputStream().readByte();
                        int squad = dataStreamHolder.getInputStream().readInt();
                        Game.refresh();
                        MessageDispatcher.table.refreshSlots(squad, spawnCell);
                        MessageDispatcher.table.show();
                        return;
                    // Fields are read as int, byte, byte, int and passed to onPacket in that
                    // order. On a CoTuongScreen they are the mover, the target column and row, and
                    // the next pending id.
                    case 21:
                        int cells = dataStreamHolder.getInputStream().readInt();
                        byte direction = dataStreamHolder.getInputStream().readByte();
                        byte amount = dataStreamHolder.getInputStream().readByte();
                        int damage = dataStreamHolder.getInputStream().readInt();
                        MessageDispatcher.table.onPacket(cells, direction, amount, damage);
                        return;
                    // The last move is applied with a pending id of -1, so no player is left
                    // waiting. Then the winner's label and the won text are shown, and the flags
                    // are cleared.
                    case 22:
                        int attackerId = dataStreamHolder.getInputStream().readInt();
                        byte arrayIndex2 = dataStreamHolder.getInputStream().readByte();
                        byte unit2 = dataStreamHolder.getInputStream().readByte();
                        MessageDispatcher.table.onPacket(attackerId, arrayIndex2, unit2, -1);
                        Walker walker = BattleScreen.findUnit(attackerId);
                        String name = walker.label;
                        MessageDispatcher.table.showError((new StringBuffer(String.valueOf(name))).append(": ").append(Strings.won).toString());
                        BattleScreen.clearFlags();
                        return;
                    case 23:
                        // This int is read only to move the stream past it to the text.
                        dataStreamHolder.getInputStream().readInt();
                        String msg = dataStreamHolder.getInputStream().readUTF();
                        MessageDispatcher.table.showError(msg);
                        BattleScreen.clearFlags();
                        return;
                    // Beyond the table bytes this packet has no payload.
                    case 25:
                        MessageDispatcher.table.showError(Strings.refused);
                        BattleScreen.clearFlags();
                        return;
                    case 37:
                        // Records are read until the stream is empty. Each record is a byte
                        // result, then int unit, exp and money. Each one adds two lines: name with
                        // result, then the changes.
                        Vector lines = new Vector();
                        while (dataStreamHolder.getInputStream().available() > 0) {
                            byte result = dataStreamHolder.getInputStream().readByte();
                            int unitId = dataStreamHolder.getInputStream().readInt();
                            int expChange = dataStreamHolder.getInputStream().readInt();
                            int moneyChange = dataStreamHolder.getInputStream().readInt();
                            Unit scored = BattleScreen.findUnit(unitId);
                            // The score is raised before the percent is worked out. Only expChange
                            // feeds the percent.
                            scored.setScore(scored.score + expChange);
                            // Reduces to expChange / scoreLevel in integer division. For example, 250
                            // with scoreLevel 100 gives 2. A scoreLevel of 0 throws, and the catch below
                            // handles it.
                            int pct = expChange * 100 / (scored.scoreLevel * 100);
                            name = scored.label;
                            // 0 is a draw, -1 a loss and 1 a win. Any other value leaves the name
                            // bare.
                            if (result == 0) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.draw).toString();
                            } else if (result == -1) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.lose).toString();
                            } else if (result == 1) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.winner).toString();
                            }
                            lines.addElement(name);
                            String body = null;
                            // If both changes are zero, one fixed text is used. Otherwise the line
                            // is level ±pct% then money ±amount dollar. For example, pct 2 and
                            // money -50 give levelLabel+"+2%   "+moneyLabel+"-50"+dollar+".".
                            // Negative numbers carry their own minus sign, so only the plus is
                            // added by hand.
                            if (expChange == 0 && moneyChange == 0) {
                                body = Strings.moneyUnchanged;
                            } else {
                                body = Strings.levelLabel;
                                if (pct >= 0) {
                                    body = (new StringBuffer(String.valueOf(body))).append("+").append(pct).toString();
                                } else {
                                    body = (new StringBuffer(String.valueOf(body))).append(pct).toString();
                                }
                                body = (new StringBuffer(String.valueOf(body))).append("%   ").append(Strings.moneyLabel).toString();
                                if (moneyChange >= 0) {
                                    body = (new StringBuffer(String.valueOf(body))).append("+").append(moneyChange).toString();
                                } else {
                                    body = (new StringBuffer(String.valueOf(body))).append(moneyChange).toString();
                                }
                                body = (new StringBuffer(String.valueOf(body))).append(Strings.dollar).append(".").toString();
                            }
                            lines.addElement(body);
                        }
                        // The overlay is set only after the whole stream is read. If an exception
                        // occurs partway, the lines built so far are thrown away.
                        InfoOverlay.getInstance().setLines(lines);
                        return;
                    default:
                        return;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
