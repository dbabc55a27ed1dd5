package Nothing;

import Nothing.main.Game;

import java.util.Vector;

public final class SessionHandler extends NetworkSender implements PacketListener {
    private static SessionHandler instance = new SessionHandler();

    /**
     * Mode 0 uses the world screen with title 3. Any other mode creates the board screen once,
     * reuses it, and uses title 2. This handler then becomes the dispatcher's fallback.
     */
    public static void enter(int i) {
        BattleScreen.maxUnits = 2;
        BoardListScreen.gameMode = 0;
        int i1;
        BattleScreen gameScreen;
        if (i == 0) {
            i1 = 3;
            gameScreen = WorldScreen.getInstance();
        } else {
            i1 = 2;
            if (GameBoardScreen.instance == null) {
                gameScreen = new GameBoardScreen();
                GameBoardScreen.instance = (GameBoardScreen) gameScreen;
            } else {
                gameScreen = GameBoardScreen.instance;
            }
        }
        RoomListScreen.setTitle(i1, gameScreen);
        MessageDispatcher.INSTANCE.fallbackHandler = instance;
    }

    public final void handlePacket(DataStreamHolder dataStreamHolder) {
        try {
            byte arrayIndex = -1;
            byte unit = -1;
            // Every type except 37 starts with two bytes checked by hasScore. When the check
            // fails, the rest of the packet is left unread.
            if (dataStreamHolder.type != 37) {
                arrayIndex = dataStreamHolder.getInputStream().readByte();
                unit = dataStreamHolder.getInputStream().readByte();
            }
            if (BattleScreen.hasScore(arrayIndex, unit) || dataStreamHolder.type == 37) {
                switch (dataStreamHolder.type) {
                    case 20:
                        byte spawnCell = dataStreamHolder.getInputStream().readByte();
                        int squad = dataStreamHolder.getInputStream().readInt();
                        Game.refresh();
                        MessageDispatcher.table.refreshSlots(squad, spawnCell);
                        MessageDispatcher.table.show();
                        return;
                    case 21:
                        int cells = dataStreamHolder.getInputStream().readInt();
                        byte direction = dataStreamHolder.getInputStream().readByte();
                        byte amount = dataStreamHolder.getInputStream().readByte();
                        int damage = dataStreamHolder.getInputStream().readInt();
                        MessageDispatcher.table.onPacket(cells, direction, amount, damage);
                        return;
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
                        // The leading int is read only to reach the message.
                        dataStreamHolder.getInputStream().readInt();
                        String msg = dataStreamHolder.getInputStream().readUTF();
                        MessageDispatcher.table.showError(msg);
                        BattleScreen.clearFlags();
                        return;
                    case 25:
                        MessageDispatcher.table.showError(Strings.refused);
                        BattleScreen.clearFlags();
                        return;
                    case 37:
                        Vector lines = new Vector();
                        // Records repeat until the stream is empty. Each one is a byte plus three
                        // ints, 13 bytes.
                        while (dataStreamHolder.getInputStream().available() > 0) {
                            byte arrayIndex3 = dataStreamHolder.getInputStream().readByte();
                            int unit3 = dataStreamHolder.getInputStream().readInt();
                            int integer = dataStreamHolder.getInputStream().readInt();
                            int count = dataStreamHolder.getInputStream().readInt();
                            Unit unit4 = BattleScreen.findUnit(unit3);
                            unit4.setScore(unit4.score + integer);
                            // Reduces to integer / level2 in integer division. For example, 250
                            // with level2 100 gives 2. A level2 of 0 throws, and the catch below
                            // handles it.
                            int pct = integer * 100 / (unit4.level2 * 100);
                            name = unit4.label;
                            // 0 tags neutral, -1 enemy and 1 ally. Any other value leaves the name
                            // bare.
                            if (arrayIndex3 == 0) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.draw).toString();
                            } else if (arrayIndex3 == -1) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.lose).toString();
                            } else if (arrayIndex3 == 1) {
                                name = (new StringBuffer(String.valueOf(name))).append(": ").append(Strings.winner).toString();
                            }
                            lines.addElement(name);
                            String body = null;
                            // Each record adds two lines, the name and then this body.
                            if (integer == 0 && count == 0) {
                                body = Strings.moneyUnchanged;
                            } else {
                                body = Strings.levelLabel;
                                // Non-negative values get an explicit plus. Negative values
                                // already carry their minus.
                                if (pct >= 0) {
                                    body = (new StringBuffer(String.valueOf(body))).append("+").append(pct).toString();
                                } else {
                                    body = (new StringBuffer(String.valueOf(body))).append(pct).toString();
                                }
                                body = (new StringBuffer(String.valueOf(body))).append("%   ").append(Strings.moneyLabel).toString();
                                if (count >= 0) {
                                    body = (new StringBuffer(String.valueOf(body))).append("+").append(count).toString();
                                } else {
                                    body = (new StringBuffer(String.valueOf(body))).append(count).toString();
                                }
                                body = (new StringBuffer(String.valueOf(body))).append(Strings.dollar).append(".").toString();
                            }
                            lines.addElement(body);
                        }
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
