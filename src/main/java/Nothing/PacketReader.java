/*
 * Runnable that reads framed packets from the server stream for as long as the connection is up.
 * Each packet is a type byte, a two-byte big-endian length and that many payload bytes. Once a key
 * has arrived, every byte passes through ServerConnection.decryptByte in arrival order. Key
 * packets install the key here, and all other packets go to the connection's handler while the
 * Game class lock is held. When reading ends and the connection is still flagged as connected, the
 * handler is notified and the socket is reset.
 */
package Nothing;

import java.io.IOException;

final class PacketReader implements Runnable {
	private ServerConnection connection;

	PacketReader(final ServerConnection con) {
		this.connection = con;
	}   

	public final void run() {
		try {
			while (this.connection.isConnected()) {
				byte type = this.connection.input.readByte();
				if (this.connection.encrypted) {
					type = ServerConnection.decryptByte(this.connection, type);
				}
            int length;
				if (this.connection.encrypted) { 
					final byte highByte = this.connection.input.readByte();
					final byte lowByte = this.connection.input.readByte();
					// The decrypted high and low bytes are masked to 0–255 before joining,
					// matching what readUnsignedShort gives for plain streams.
					length = ((ServerConnection.decryptByte(this.connection, highByte) & 255) << 8) | (ServerConnection.decryptByte(this.connection, lowByte) & 255);
				} else {
					length = this.connection.input.readUnsignedShort();
				}
				final byte[] payload = new byte[length];
				int lastRead = 0;
				int position = 0;
				// read may return fewer bytes than asked, so reads repeat until the payload is
				// full; end of stream (-1) stops early and leaves the rest of the array zero.
				while (lastRead != -1) {
					if (position < length) {
					   final int remaining = length - position;
						lastRead = this.connection.input.read(payload, position, remaining);
						if (lastRead > 0) {
							position += lastRead;
							// The traffic count adds 5 extra once the payload completes. The
							// status shows kilobytes with one tenths digit: 2560 bytes gives 2 and
							// 512 / 102 = 5, so 2.5Kb.
							this.connection.bytesReceived += lastRead + (position < length ? 0 : 5);
                     final int total = ServerConnection.getInstance().bytesReceived + ServerConnection.getInstance().bytesSent;
							this.connection.status = (total/1024) + "." + ((total%1024)/102)+"Kb";
						}
					} else break;
				}
				if (this.connection.encrypted) {
					for (int i = 0; i < payload.length; i++) {
						payload[i] = ServerConnection.decryptByte(this.connection, payload[i]);
					}
				}
				final DataStreamHolder message = new DataStreamHolder(type, payload);
				// A packet that fails is printed and skipped, and the loop keeps reading.
				try {
					// key exchange packet
					if (message.type == (byte) 229) {
						this.readXorKey(message);
					} else {
						// a packet is applied between frames (Game.tick and Game.paint hold the same lock):
						// a frame never sees a level half rebuilt (its new cell types still 0 = a door)
						synchronized (Nothing.main.Game.class) {
						this.connection.handler.handlePacket(message);
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}	
		} catch (final Exception e) {
		}
		// Any read error also lands here. If more than 500 ms have passed since
		// connection.lastTime, the game state is reset; a quicker drop runs connectFailedAction
		// instead.
		if (this.connection.connected) {
			if (this.connection.handler != null) {
					if (System.currentTimeMillis() - this.connection.lastTime > 500) {
						this.connection.handler.resetGameState();
					} else {
						this.connection.handler.connectFailedAction.run();
					}
			}
			if (ServerConnection.getSocket(this.connection) != null) {
				ServerConnection.reset(this.connection);
			}
		}
	}

	private void readXorKey(final DataStreamHolder message) throws IOException {
		// The key packet holds a one-byte count followed by that many key bytes, read as signed
		// bytes.
		int length = message.getInputStream().readByte();
		this.connection.key = new byte[length];
		for (int i = 0; i < length; i++) {
			this.connection.key[i] = message.getInputStream().readByte();
		}
		// each key byte is chained with the previous one
		for (int i = 0; i < this.connection.key.length - 1; i++) {
			// Because the previous byte is already updated, each byte becomes the XOR of all
			// received bytes up to it: 3, 5, 6 becomes 3, 6, 0.
			this.connection.key[i + 1] = (byte) (this.connection.key[i + 1] ^ this.connection.key[i]);
		}
		// Set only after the key is complete, so this packet was read in the clear and the next
		// one is decrypted.
		this.connection.encrypted = true;
	}   
}
