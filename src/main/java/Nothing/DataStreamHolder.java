/*
 * Pairs a packet type byte with either an in-memory writer for building a payload or a reader over
 * given bytes for parsing one. Which constructor is used decides which side exists: the
 * one-argument form creates only the writer, the two-argument form only the reader, and the other
 * side stays null. close shuts whichever streams exist and ignores any IOException.
 */
package Nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataStreamHolder{
	/**
	 * Set by the two typed constructors; the no-argument constructor leaves it 0.
	 */
	public byte type;
	private ByteArrayOutputStream byteBuffer;
	private DataOutputStream outStream;
	private ByteArrayInputStream inBuffer;
	private DataInputStream inStream;

	public DataStreamHolder(){
		byteBuffer=null;
		outStream=null;
		inBuffer=null;
		inStream=null;
	}

	public DataStreamHolder(byte packetType){
		byteBuffer=null;
		outStream=null;
		inBuffer=null;
		inStream=null;
		type=packetType;
		byteBuffer=new ByteArrayOutputStream();
		outStream=new DataOutputStream(byteBuffer);
	}

	public DataStreamHolder(byte packetType,byte[] bytes){
		byteBuffer=null;
		outStream=null;
		inBuffer=null;
		inStream=null;
		type=packetType;
		inBuffer=new ByteArrayInputStream(bytes);
		inStream=new DataInputStream(inBuffer);
	}

	/**
	 * Needs the one-argument constructor, since byteBuffer is null on the other two.
	 */
	public final byte[] toByteArray(){
		return byteBuffer.toByteArray();
	}

	public final DataInputStream getInputStream(){
		return inStream;
	}

	public final DataOutputStream getOutputStream(){
		return outStream;
	}

	public final void close(){
		try{
			if(inStream!=null)
				inStream.close();
			if(outStream!=null)
				outStream.close();
		}catch(IOException e){
		}
	}
}
