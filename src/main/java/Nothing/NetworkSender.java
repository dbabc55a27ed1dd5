package Nothing;

import java.io.IOException;

/**
 * One packet at a time: openStream, write fields, flush. Write failures are printed and swallowed.
 */
public class NetworkSender {
	
	private ServerConnection connection = ServerConnection.getInstance();
	protected DataStreamHolder stream;
	protected final void writeInt(int d){
		try {
			stream.getOutputStream().writeInt(d);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	protected final void writeByte(int d){
		try {
			stream.getOutputStream().writeByte(d);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	protected final void writeShort(int d){
		try {
			stream.getOutputStream().writeShort(d);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	public final void writeString(String d){
		try {
			stream.getOutputStream().writeUTF(d);
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends, then closes; openStream must run again before the next write.
	 */
	public final void flush(){
		connection.send(stream);
		stream.close();
	}
	public final void openStream(byte type){
		stream = new DataStreamHolder(type);
	}
}
