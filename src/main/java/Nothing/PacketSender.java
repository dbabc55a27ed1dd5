/*
 * Singleton that builds outgoing client packets: each method opens a stream with a type code,
 * writes its fields in a fixed order and flushes. Field order and widths are the wire format the
 * server reads. Write errors are printed or ignored and the packet is flushed anyway.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.IOException;

public final class PacketSender extends NetworkSender
{
   private static PacketSender instance;
   /**
    * Created on first call and reused afterwards.
    */
   public static PacketSender getInstance()
   {
      if (PacketSender.instance == null)
      {
         PacketSender.instance = new PacketSender();
      }
      return PacketSender.instance;
   }
   /**
    * Body: n and n2 as bytes, then the player's current x and y as shorts; writeByte and
    * writeShort keep only the low 8 and 16 bits.
    */
   public final void sendMove(final int n, final int n2)
   {
      // The screen is refreshed first only when LevelSelectScreen.transitionMode is 0.
      if (LevelSelectScreen.transitionMode == 0)
      {
         Game.refreshScreen();
      }
      this.openStream((byte) 50);
      try
      {
         this.stream.getOutputStream().writeByte(n);
         this.stream.getOutputStream().writeByte(n2);
         this.stream.getOutputStream().writeShort(GameMidlet.player.x);
         this.stream.getOutputStream().writeShort(GameMidlet.player.y);
      }
      catch (final IOException ex)
      {
         ex.printStackTrace();
      }
      this.flush();
   }
   public final void sendPosition(final int x, final int y, final int n3)
   {
      this.openStream((byte) 54);
      try
      {
         this.stream.getOutputStream().writeShort(x);
         this.stream.getOutputStream().writeShort(y);
         this.stream.getOutputStream().writeByte(n3);
      }
      catch (IOException ignored)
      {}
      this.flush();
   }
   public final void sendChat(final String s)
   {
      // Game mode 10 sends chat as packet 77, every other mode as 55; the body is the same string.
      if (GameMidlet.gameMode == 10)
      {
         this.openStream((byte) 77);
      }
      else
      {
         this.openStream((byte) 55);
      }
      this.writeString(s);
      this.flush();
   }
   public final void sendInviteId(final int n)
   {
      this.openStream((byte) -21);
      this.writeInt(n);
      this.flush();
   }
   public final void sendToggle(final int n, final boolean b)
   {
      this.openStream((byte) -19);
      try
      {
         this.stream.getOutputStream().writeInt(n);
         this.stream.getOutputStream().writeBoolean(b);
      }
      catch (IOException ignored)
      {}
      this.flush();
   }
   public final void sendTrade(final int n, final int n2, final int n3)
   {
      this.openStream((byte) 58);
      try
      {
         this.stream.getOutputStream().writeInt(n);
         this.stream.getOutputStream().writeShort(n2);
         this.stream.getOutputStream().writeByte(n3);
      }
      catch (IOException ignored)
      {}
      this.flush();
   }
   public final void sendUnitCommand(final int targetId, final int command)
   {
      this.openStream((byte) 59);
      try
      {
         this.stream.getOutputStream().writeInt(targetId);
         this.stream.getOutputStream().writeShort(command);
      }
      catch (IOException ignored)
      {}
      this.flush();
   }
   public final void requestStats(final int unitId)
   {
      this.openStream((byte) -22);
      this.writeInt(unitId);
      this.flush();
   }
   public final void sendCode(final byte b)
   {
      this.openStream((byte) 60);
      this.writeByte(b);
      this.flush();
   }
   public final void sendSlot(final short n)
   {
      this.openStream((byte) -38);
      this.writeShort(n);
      this.flush();
   }
   /**
    * Body: the flag, one length byte, then the bytes; the length fits one byte only for arrays of
    * at most 255 bytes.
    */
   public final void sendData(final boolean b, final byte[] array)
   {
      this.openStream((byte) 84);
      try
      {
         this.stream.getOutputStream().writeBoolean(b);
         this.stream.getOutputStream().writeByte(array.length);
         for (int i = 0; i < array.length; ++i)
         {
            this.stream.getOutputStream().writeByte(array[i]);
         }
      }
      catch (Exception ex)
      {}
      this.flush();
   }
   /**
    * A type code with no body.
    */
   public final void sendPing()
   {
      this.openStream((byte) 85);
      this.flush();
   }
   public final void sendValue(final int n, final int n2)
   {
      this.openStream((byte) -68);
      try
      {
         this.stream.getOutputStream().writeByte(n);
         this.stream.getOutputStream().writeInt(n2);
      }
      catch (Exception ex)
      {}
      this.flush();
   }
   /**
    * Ends with a byte option, where sendOptionAnswer's packet -78 ends with a short.
    */
   public final void sendOptionChoice(final int unitId, final int kind, final int option)
   {
      this.openStream((byte) -77);
      try
      {
         this.stream.getOutputStream().writeInt(unitId);
         this.stream.getOutputStream().writeByte(kind);
         this.stream.getOutputStream().writeByte(option);
      }
      catch (Exception ex)
      {}
      this.flush();
   }
   public final void sendOptionAnswer(final int n, final int n2, final int n3)
   {
      this.openStream((byte) -78);
      try
      {
         this.stream.getOutputStream().writeInt(n);
         this.stream.getOutputStream().writeByte(n2);
         this.stream.getOutputStream().writeShort(n3);
      }
      catch (Exception ex)
      {}
      this.flush();
   }
   /**
    * A fixed zero byte comes before the int.
    */
   public final void sendSeed(final int n)
   {
      this.openStream((byte) 89);
      try
      {
         this.stream.getOutputStream().writeByte(0);
         this.stream.getOutputStream().writeInt(n);
      }
      catch (Exception ex)
      {}
      this.flush();
   }
}
