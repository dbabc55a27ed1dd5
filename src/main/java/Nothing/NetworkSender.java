/*
 * Base for packet writers. openStream starts a new packet of a given type byte, the write methods
 * append values to it, and flush hands it to the shared connection and closes it. openStream must
 * run before any write, and each packet after a flush needs a new openStream. Write errors are
 * printed and otherwise ignored.
 */
package Nothing;

import java.io.IOException;

public class NetworkSender {
	
	private ServerConnection connection = ServerConnection.getInstance();
	protected DataStreamHolder stream;
	protected final void writeInt(int value){
		try {
			stream.getOutputStream().writeInt(value);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	protected final void writeByte(int value){
		try {
			stream.getOutputStream().writeByte(value);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	protected final void writeShort(int value){
		try {
			stream.getOutputStream().writeShort(value);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	public final void writeString(String value){
		try {
			stream.getOutputStream().writeUTF(value);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	public final void flush(){
		connection.send(stream);
		stream.close();
	}
	public final void openStream(byte type){
		stream = new DataStreamHolder(type);
	}
}
