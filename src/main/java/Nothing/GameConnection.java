/*
 * Builds and sends game packets through one shared instance. Most senders call beginPacket, which
 * opens a stream with the packet type and writes the room and board numbers, then write their
 * payload and call flush. sendPing, sendRoomSelect, sendPlayerInfo, sendReady and sendCancel open
 * the stream directly and carry no room or board header. Write errors are swallowed, so flush
 * still runs when a payload is cut short.
 */
package Nothing;

import java.io.IOException;

public final class GameConnection extends NetworkSender {
	private static GameConnection instance;

	/**
	 * Created on first use and reused afterwards.
	 */
	public static GameConnection getInstance() {
		if (instance == null) {
			instance = new GameConnection();
		}

		return instance;
	}

	public final void sendPing() {
		openStream((byte) 6);
		flush();
	}

	public final void sendRoomSelect(byte roomNumber) {
		openStream((byte) 7);
		writeByte(roomNumber);
		flush();
	}

	public final void sendPlayerCount(int count) {
		try {
			beginPacket((byte) 0x38);
			// writeByte keeps only the low 8 bits, so counts above 255 wrap.
			stream.getOutputStream().writeByte(count);
		} catch (Exception ignored) {
		}

		flush();
	}

	public final void sendPlayerInfo(byte playerId, byte battleMode, String playerName) {
		openStream((byte) 8);

		try {
			stream.getOutputStream().writeByte(playerId);
			stream.getOutputStream().writeByte(battleMode);
			// writeUTF puts the string's 2-byte encoded length before its bytes.
			stream.getOutputStream().writeUTF(playerName);
		} catch (IOException ignored) {
		}

		flush();
	}

	public final void sendReady() {
		openStream((byte) 28);
		flush();
	}

	public final void sendCancel() {
		openStream((byte) 0xee);
		flush();
	}

	/**
	 * Writes the length as one byte, then each byte. Type 21 is also used by sendPosition (0x15)
	 * and sendValue.
	 */
	public final void sendBytes(byte[] data) {
		try {
			beginPacket((byte) 21);
			stream.getOutputStream().writeByte(data.length);

			for (int i = 0; i < data.length; ++i) {
				stream.getOutputStream().write(data[i]);
			}

		} catch (Exception ignored) {
		}

		flush();
	}

	public final void sendQuit() {
		try {
			beginPacket((byte) 0x31);
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * Every packet built here carries the room number then the board number straight after the type.
	 */
	public final void beginPacket(byte type) throws IOException {
		super.openStream(type);
		stream.getOutputStream().writeByte(BattleScreen.roomNumber);
		stream.getOutputStream().writeByte(BattleScreen.boardNumber);
	}

	public final void sendPosition(byte col, byte row) {
		try {
			beginPacket((byte) 0x15);
			stream.getOutputStream().writeByte(col);
			stream.getOutputStream().writeByte(row);
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * The placed cell goes first, then the winning line's start and step; a -1 step is written as
	 * byte 0xFF.
	 */
	public final void sendMove(int startCol, int startRow, int dirCol, int dirRow, int col, int row) {
		try {
			beginPacket((byte) 22);
			stream.getOutputStream().writeByte(col);
			stream.getOutputStream().writeByte(row);
			stream.getOutputStream().writeByte(startCol);
			stream.getOutputStream().writeByte(startRow);
			stream.getOutputStream().writeByte(dirCol);
			stream.getOutputStream().writeByte(dirRow);
		} catch (Exception ignored) {
		}

		flush();
	}

	public final void sendValue(byte value) {
		try {
			beginPacket((byte) 21);
			stream.getOutputStream().writeByte(value);
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * Each value keeps only its low byte, and extra follows the last one; no count is written.
	 */
	public final void sendList(int[] values, byte extra) {
		try {
			beginPacket((byte) 0x40);

			for (int i = 0; i < values.length; ++i) {
				stream.getOutputStream().writeByte(values[i]);
			}

			stream.getOutputStream().writeByte(extra);
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * Reads the first 10 slots, which must be non-null. Cards of one meld group run together, with
	 * -1 separating groups. Example: groups 1,1,2,0 write c0,c1,-1,c2,-1.
	 */
	public final void sendSlots(Card[] slots) {
		try {
			beginPacket((byte) 0x41);
			byte lastGroup = -1;

			// A group still open after the tenth slot gets no closing -1.
			for (int i = 0; i < 10; ++i) {
				if (slots[i].group != 0) {
					if (slots[i].group != lastGroup && lastGroup != -1) {
						stream.getOutputStream().writeByte(-1);
					}

					lastGroup = slots[i].group;
					stream.getOutputStream().writeByte(slots[i].id);
				} else if (lastGroup != -1) {
					stream.getOutputStream().writeByte(-1);
					lastGroup = -1;
				}
			}
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * No count is written; the packet holds only the values that are not -1.
	 */
	public final void sendFilteredList(int[] values) {
		try {
			beginPacket((byte) 0x43);

			for (int i = 0; i < values.length; ++i) {
				if (values[i] != -1) {
					stream.getOutputStream().writeByte(values[i]);
				}
			}
		} catch (Exception ignored) {
		}

		flush();
	}

	/**
	 * Writes at most 5 values, stopping at the first -1, so values needs 5 entries unless a -1
	 * comes earlier.
	 */
	public final void sendChoice(int[] values, int choice) {
		try {
			beginPacket((byte) 68);
			stream.getOutputStream().writeByte(choice);

			for (int i = 0; i < 5 && values[i] != -1; ++i) {
				stream.getOutputStream().writeByte(values[i]);
			}
		} catch (Exception ignored) {
		}

		flush();
	}

	public final void sendText(String text) {
		try {
			beginPacket((byte) 9);
			stream.getOutputStream().writeUTF(text);
		} catch (IOException ignored) {
		}

		flush();
	}

	public final void sendFlag(boolean flag) {
		try {
			beginPacket((byte) 16);
			stream.getOutputStream().writeBoolean(flag);
		} catch (IOException ignored) {
		}

		flush();
	}

	public final void sendInt(int value) {
		try {
			beginPacket((byte) 19);
			// writeInt sends 4 bytes, high byte first.
			stream.getOutputStream().writeInt(value);
		} catch (IOException ignored) {
		}

		flush();
	}

	public final void sendPassword(String password) {
		try {
			beginPacket((byte) 18);
			stream.getOutputStream().writeUTF(password);
		} catch (IOException ignored) {
		}

		flush();
	}

	/**
	 * The player id goes out as a 4-byte int, while sendPlayerInfo sends its id as a byte.
	 */
	public final void sendKick(int playerId) {
		try {
			beginPacket((byte) 11);
			stream.getOutputStream().writeInt(playerId);
		} catch (IOException ignored) {
		}

		flush();
	}
}
