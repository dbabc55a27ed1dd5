/*
 * One shared connection to a game server that frames packets and can XOR them with a rolling key.
 * connect starts a thread running a ConnectTask with the address, send hands packets to a
 * SendQueue, and the static accessors let those package classes set the socket and output stream
 * and call write and reset. Sending walks the key with keyIndex and decryptByte with keyOffset, so
 * each direction keeps its own position; reset clears the key, both positions and all streams.
 */
package Nothing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class ServerConnection
{
 private static ServerConnection instance = new ServerConnection();
 private DataOutputStream output;
 public DataInputStream input;
 public MainMessageHandler handler;
 private SocketConnection socket;
 public boolean connected;
 public boolean connecting;
 private final SendQueue sender;
 private Thread connectThread;
 public Thread thread;
 public int bytesSent;
 public int bytesReceived;
 boolean encrypted;
 public byte[] key;
 private byte keyOffset;
 private byte keyIndex;
 long lastTime;
 public String status;
 public static boolean aborted;

 public ServerConnection()
 {
  this.key = null;
  this.keyOffset = 0;
  this.keyIndex = 0;
  this.status = "";
  this.sender = new SendQueue(this);
 }

 public static ServerConnection getInstance()
 {
  return instance;
 }

 public final boolean isConnected()
 {
  return this.connected;
 }

 public final void setHandler(MainMessageHandler handler)
 {
  this.handler = handler;
 }
 
 public final void connect(String address)
 {
  // Returns at once while a session is up or being set up, so repeated calls start only one
  // connect thread.
  if (this.connected || this.connecting)
   return;
  
  // A new session sends plain bytes until encrypted is set again.
  encrypted = false;
  // The new key's stream starts at its first byte: a reader or sender of the last session that
  // was cut off mid-packet may have moved the positions on after reset() cleared them.
  this.keyIndex = 0;
  this.keyOffset = 0;
  this.socket = null;
  this.connectThread = new Thread(new ConnectTask(this, address));
  this.connectThread.start();
 }

 public final void send(DataStreamHolder packet)
 {
  this.sender.enqueue(packet);
 }
 
 /**
  * Frames a packet as one type byte, a two-byte big-endian length and the payload. It is
  * synchronized and encrypts bytes in the exact order they are written, so concurrent senders
  * cannot interleave frames or shift the key position the receiver expects.
  */
 private synchronized void write(DataStreamHolder packet)
 {
  byte[] data = packet.toByteArray();
  try
  {
   byte type;
   if (this.encrypted)
   {
    type = encrypt(packet.type);
    this.output.writeByte(type);
   }
   else this.output.writeByte(packet.type);  
   
   if (data != null)
   {
    int value = data.length;
    if (this.encrypted)
    {
     // The length goes high byte first, matching writeShort's order, so each half can pass through
     // encrypt.
     type = encrypt((byte) (value >> 8));
     this.output.writeByte(type);
     type = encrypt((byte)value);
     this.output.writeByte(type);
    }
    else this.output.writeShort(value);
    if (this.encrypted)
     for (int i = 0; i < data.length; i++)
      data[i] = encrypt(data[i]);
    
    this.output.write(data);
    this.bytesSent += 5 + data.length;
   }
   else
   {
    this.output.writeShort(0);
    this.bytesSent += 5;
   }
   this.output.flush();
  }
  catch (IOException e)
  {
   // Write failures are printed and dropped, so the packet is lost.
   e.printStackTrace();
  }
 }

 // XORs the byte with the next key byte, cycling through the key
 private byte encrypt(byte value)
 {
   // Example: with a 4-byte key and keyIndex 3, key[3] is used, keyIndex becomes 4 and wraps to 0.
   value = (byte)((this.key[this.keyIndex++] & 0xFF ^ value & 0xFF));
  if (this.keyIndex >= this.key.length)
   this.keyIndex %= this.key.length;
  return value;
 }

 public final void close()
 {
  reset();
 }

 private void reset()
 {
  this.key = null;
  this.keyOffset = 0;
  this.keyIndex = 0;
  try
  {
   // The flags are cleared before any close call, so isConnected reports false even if closing
   // throws.
   this.connected = false;
   this.connecting = false;
   if (this.socket != null)
   {
    this.socket.close();
    this.socket = null;
   }
   if (this.output != null)
   {
    this.output.close();
    this.output = null;
   }
   if (this.input != null)
   {
    this.input.close();
    this.input = null;
   }
   this.thread = null;
   System.gc();
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }

 /**
  * Static accessors through which other classes in the package reach the private socket, output
  * stream, sender, write and reset.
  */
 static SocketConnection getSocket(ServerConnection connection)
 {
  return connection.socket;
 }

 static void setSocket(ServerConnection connection, SocketConnection socket)
 {
  connection.socket = socket;
 }

 static void setOutput(ServerConnection connection, DataOutputStream output)
 {
  connection.output = output;
 }

 static SendQueue getSender(ServerConnection connection)
 {
  return connection.sender;
 }

 static void write(ServerConnection connection, DataStreamHolder packet)
 {
  connection.write(packet);
 }

 static void reset(ServerConnection connection)
 {
  connection.reset();
 }

 // Same XOR scheme as encrypt, but with its own position in the key
 static byte decryptByte(ServerConnection connection, byte value)
 {
   value = (byte)(connection.key[connection.keyOffset++] & 0xFF ^ value & 0xFF);
  if (connection.keyOffset >= connection.key.length)
   connection.keyOffset %= connection.key.length;
  return value;
 }

	static
	{
		aborted=false;
	}
}
