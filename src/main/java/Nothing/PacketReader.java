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
				byte type = this.connection.inStream.readByte();
				if (this.connection.xorEnabled) {
					type = ServerConnection.decodeByte(this.connection, type);
				}
            int length;
				if (this.connection.xorEnabled) { 
					final byte b1 = this.connection.inStream.readByte();
					final byte b0 = this.connection.inStream.readByte();
					length = ((ServerConnection.decodeByte(this.connection, b1) & 255) << 8) | (ServerConnection.decodeByte(this.connection, b0) & 255);
				} else {
					length = this.connection.inStream.readUnsignedShort();
				}
				final byte[] payload = new byte[length];
				int lastRead = 0;
				int position = 0;
				while (lastRead != -1) {
					if (position < length) {
					   final int remaining = length - position;
						lastRead = this.connection.inStream.read(payload, position, remaining);
						if (lastRead > 0) {
							position += lastRead;
							this.connection.bytesReceived += position + 5;
                     final int total = ServerConnection.getInstance().bytesReceived + ServerConnection.getInstance().baseBytes;
							this.connection.statusText = (total/1024) + "." + ((total%1024)/102)+"Kb";
						}
					} else break;
				}
				if (this.connection.xorEnabled) {
					for (int loop1 = 0; loop1 < payload.length; loop1++) {
						payload[loop1] = ServerConnection.decodeByte(this.connection, payload[loop1]);
					}
				}
				final DataStreamHolder message = new DataStreamHolder(type, payload);
				try {
					// key exchange packet
					if (message.type == (byte) 229) {
						this.readXorKey(message);
					} else {
						this.connection.messageHandler.handleMessage(message);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}	
		} catch (final Exception e) {
		}
		if (this.connection.running) {
			if (this.connection.messageHandler != null) {
					if (System.currentTimeMillis() - this.connection.lastActivity > 500) {
						this.connection.messageHandler.resetGameState();
					} else {
						this.connection.messageHandler.controller.update();
					}
			}
			if (ServerConnection.getReader(this.connection) != null) {
				ServerConnection.stopReader(this.connection);
			}
		}
	}

	private void readXorKey(final DataStreamHolder message) throws IOException {
		int length = message.getInputStream().readByte();
		this.connection.xorKey = new byte[length];
		for (int loop1 = 0; loop1 < length; loop1++) {
			this.connection.xorKey[loop1] = message.getInputStream().readByte();
		}
		// each key byte is chained with the previous one
		for (int loop1 = 0; loop1 < this.connection.xorKey.length - 1; loop1++) {
			this.connection.xorKey[loop1 + 1] = (byte) (this.connection.xorKey[loop1 + 1] ^ this.connection.xorKey[loop1]);
		}
		this.connection.xorEnabled = true;
	}   
}
