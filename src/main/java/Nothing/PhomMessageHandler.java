/*
 * Decodes Phom table packets and forwards each to PhomScreen. Before installing the handler, init
 * sets BattleScreen to 4 units, the board list to game mode 1 and the room list title.
 * handlePacket checks the two header bytes first, then reads that packet type's fields in a fixed
 * order. Most cases close any open dialog before updating the screen; an exception is printed and
 * the rest of the packet is dropped.
 */
package Nothing;

import Nothing.main.Game;
import java.util.Vector;

/**
 * Handles Phom game packets. init() installs the one shared instance as the dispatcher's
 * fallback handler.
 */
public final class PhomMessageHandler extends NetworkSender implements PacketListener {
    /**
     * The instance is built when the class loads, so init never makes a new one.
     */
    private static PhomMessageHandler instance = new PhomMessageHandler();

    public static void init() {
        BattleScreen.maxUnits = 4;
        BoardListScreen.gameMode = 1;
        RoomListScreen.setTitle(1, PhomScreen.getInstance());
        MessageDispatcher.INSTANCE.fallbackHandler = instance;
    }

    @Override
    public final void handlePacket(DataStreamHolder packet) {
        try {
            // Every packet starts with two bytes that are checked before the type switch. Packets
            // that fail BattleScreen.isCurrentTable are dropped unread, so each case's reads begin after
            // these two bytes.
            byte cmd = packet.getInputStream().readByte();
            if (!BattleScreen.isCurrentTable(cmd, packet.getInputStream().readByte())) return;

            switch (packet.type) {
                case 21:
                    int col = packet.getInputStream().readInt();
                    int direction = packet.getInputStream().readInt();
                    byte specialFlag = packet.getInputStream().readByte();
                    byte extra = 0;
                    // A specialFlag of -1 means no extra byte follows, and extra stays 0.
                    if (specialFlag != -1) {
                        extra = packet.getInputStream().readByte();
                    }
                    Game.closeDialog();
                    PhomScreen.getInstance().placeTile(col, direction, specialFlag, extra);
                    break;
                case 49:
                    int playerId = packet.getInputStream().readInt();
                    int slot = packet.getInputStream().readInt();
                    PhomScreen.getInstance().onTurn(playerId, slot);
                    break;
                case 20:
                    byte seed = packet.getInputStream().readByte();
                    Vector<Card> moves = new Vector<>();
                    // Exactly nine card bytes follow the seed, then two ints.
                    for (int i = 0; i < 9; i++) {
                        byte stage = packet.getInputStream().readByte();
                        moves.addElement(new Card(stage));
                    }
                    int pointsA = packet.getInputStream().readInt();
                    int pointsB = packet.getInputStream().readInt();
                    Game.closeDialog();
                    BattleScreen.clearFlags();
                    PhomScreen.getInstance().enter(seed, moves, pointsA, pointsB);
                    break;
                case 51:
                    // Two blocks of four ints come first, and the grid bytes fill the rest of the
                    // packet.
                    int[] itemA = new int[4];
                    for (int i = 0; i < 4; i++) {
                        itemA[i] = packet.getInputStream().readInt();
                    }
                    int[] itemB = new int[4];
                    for (int i = 0; i < 4; i++) {
                        itemB[i] = packet.getInputStream().readInt();
                    }
                    // Cells the stream does not reach stay -1.
                    int[][] grid = new int[4][11];
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 11; j++) {
                            grid[i][j] = -1;
                        }
                    }
                    int pos1 = 0;
                    int pos2 = 0;
                    // a -1 byte ends the current row
                    while (packet.getInputStream().available() > 0) {
                        int value = packet.getInputStream().readByte();
                        if (value == -1) {
                            // pos1 stops at row 3 and pos2 at column 10, so surplus values
                            // overwrite the last cell instead of overflowing. For example, bytes
                            // 5, 7, -1, 9 give row 0 = 5, 7 and row 1 = 9.
                            if (pos1 < 3) pos1++;
                            pos2 = 0;
                        } else {
                            grid[pos1][pos2] = value;
                            if (pos2 < 10) pos2++;
                        }
                    }
                    Game.closeDialog();
                    PhomScreen.getInstance().onGameOver(itemB, grid);
                    break;
                case 67:
                    boolean poweredUp = packet.getInputStream().readBoolean();
                    // extraData stays -1 unless poweredUp is set.
                    byte extraData = -1;
                    if (poweredUp) {
                        extraData = packet.getInputStream().readByte();
                    }
                    Game.closeDialog();
                    PhomScreen.getInstance().onRemoteSelect(poweredUp, extraData);
                    break;
                case 63:
                    byte loserId = packet.getInputStream().readByte();
                    Game.closeDialog();
                    PhomScreen.getInstance().onTileDrawn(loserId);
                    break;
                case 69:
                    int targetSlot = packet.getInputStream().readInt();
                    // Four ints follow the slot and are read so the packet is consumed.
                    int[] retryData = new int[4];
                    for (int i = 0; i < 4; i++) {
                        retryData[i] = packet.getInputStream().readInt();
                    }
                    PhomScreen.getInstance().onDiscardWin(targetSlot);
                    break;
                case 62:
                    byte startingPlayerId = packet.getInputStream().readByte();
                    int seedA = packet.getInputStream().readInt();
                    int seedB = packet.getInputStream().readInt();
                    int difficulty = packet.getInputStream().readInt();
                    int[][] boardA = new int[4][4];
                    int[][] boardB = new int[4][3];
                    // Both boards start filled with -1. boardA rows hold 4 tiles and boardB rows
                    // hold 3.
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 4; j++) {
                            boardA[i][j] = -1;
                            if (j < 3) boardB[i][j] = -1;
                        }
                    }
                    int row1A = 0;
                    int col1A = 0;
                    // each row of boardB ends early on -2 or -1
                    for (int i = 0; i < 4; i++) {
                        // A full row of 3 tiles reads no terminator, so the next byte already
                        // belongs to the next row. For example, bytes 4, -1 give the row [4, -1,
                        // -1].
                        for (int j = 0; j < 3; j++) {
                            byte tile = packet.getInputStream().readByte();
                            if (tile == -2 || tile == -1) break;
                            boardB[i][j] = tile;
                        }
                    }
                    // The remaining bytes fill boardA. A -1 moves to the next row until row 3,
                    // after which -1 is stored as a tile. The column stops at 3, and later bytes
                    // overwrite that cell.
                    while (packet.getInputStream().available() > 0) {
                        byte tile = packet.getInputStream().readByte();
                        if (row1A < 3 && tile == -1) {
                            row1A++;
                            col1A = 0;
                        } else {
                            boardA[row1A][col1A] = tile;
                            if (col1A < 3) col1A++;
                        }
                    }
                    PhomScreen.getInstance().startGame(startingPlayerId, seedA, seedB, boardA, boardB, difficulty);
                    break;
                case 65:
                    int seedC = packet.getInputStream().readInt();
                    boolean hasExtra = packet.getInputStream().readBoolean();
                    boolean isComplete = packet.getInputStream().readBoolean();
                    int[] pieceIds = new int[4];
                    int[] boardData = new int[12];
                    // Without hasExtra, nothing more is read and boardData stays all zeros, not
                    // -1.
                    if (hasExtra) {
                        for (int i = 0; i < 4; i++) {
                            pieceIds[i] = packet.getInputStream().readInt();
                        }
                        for (int i = 0; i < 12; i++) {
                            boardData[i] = -1;
                        }
                        int count = 0;
                        // At most 12 bytes are taken, and board slots left unread keep -1.
                        while (count < boardData.length && packet.getInputStream().available() > 0) {
                            boardData[count] = packet.getInputStream().readByte();
                            count++;
                        }
                    }
                    Game.closeDialog();
                    PhomScreen.getInstance().onMeldResult(hasExtra, boardData, isComplete, seedC);
                    break;
                case 64:
                    int boardId = packet.getInputStream().readInt();
                    boolean removeBottom = packet.getInputStream().readBoolean();
                    byte source = 0;
                    // source stays 0 unless removeBottom is set.
                    if (removeBottom) {
                        source = packet.getInputStream().readByte();
                    }
                    byte mode = packet.getInputStream().readByte();
                    Game.closeDialog();
                    PhomScreen.getInstance().onClaimResult(removeBottom, source, boardId, mode);
                    break;
                case 68:
                    byte rowToRemove = packet.getInputStream().readByte();
                    Game.closeDialog();
                    PhomScreen.getInstance().onMoveResult(rowToRemove);
                    break;
                case 70:
                    // The int is read and dropped.
                    packet.getInputStream().readInt();
                    PhomScreen.getInstance().onRoundWon();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
