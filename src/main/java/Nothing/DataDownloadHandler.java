/*
 * Decodes server data-download packets by type code and passes each decoded result to a matching
 * ItemTable callback. A single instance, built in the static initializer, becomes
 * MainMessageHandler's current handler when register is called, so register must run before these
 * packets arrive. Five types hand over all remaining stream bytes unparsed. Type -14 reads one
 * frame with an origin and a byte block. Type -11 reads two lists of origin points around five
 * shorts. Any exception is printed and the packet is dropped.
 */
package Nothing;

import java.util.Vector;

public final class DataDownloadHandler extends NetworkSender implements PacketListener
{
   private static DataDownloadHandler instance;
   /**
    * Replaces whatever handler MainMessageHandler currently uses, so packets go to this instance
    * until another handler is set.
    */
   public static void register()
   {
      MainMessageHandler.getInstance().currentHandler = DataDownloadHandler.instance;
   }
   static
   {
      DataDownloadHandler.instance = new DataDownloadHandler();
   }
   /**
    * Unknown types reach the default case and are ignored without reading the stream.
    */
   public final void handlePacket(final DataStreamHolder dataStreamHolder)
   {
      final int type = dataStreamHolder.type;
      try
      {
         switch (type)
         {
            case -41:
            {
               // The buffer is sized by available(), that is whatever remains after the header,
               // and the whole remainder goes to ItemTable as raw bytes.
               final byte[] payload = new byte[dataStreamHolder.getInputStream().available()];
               dataStreamHolder.getInputStream().read(payload);
               ItemTable.onItemsPacket(payload);
               return;
            }
            case -40:
            {
               final byte[] payload = new byte[dataStreamHolder.getInputStream().available()];
               dataStreamHolder.getInputStream().read(payload);
               ItemTable.onRegionsPacket(payload);
               return;
            }
            case -37:
            {
               final byte[] payload = new byte[dataStreamHolder.getInputStream().available()];
               dataStreamHolder.getInputStream().read(payload);
               ItemTable.onImageSetPacket(payload);
               return;
            }
            case -16:
            {
               final byte[] payload = new byte[dataStreamHolder.getInputStream().available()];
               dataStreamHolder.getInputStream().read(payload);
               ItemTable.onTemplatesPacket(payload);
               return;
            }
            case -15:
            {
               final byte[] payload = new byte[dataStreamHolder.getInputStream().available()];
               dataStreamHolder.getInputStream().read(payload);
               ItemTable.onBuildingsPacket(payload);
               return;
            }
            case -14:
            {
               final FrameData frameData = new FrameData();
               frameData.originX = dataStreamHolder.getInputStream().readShort();
               frameData.originY = dataStreamHolder.getInputStream().readShort();
               // The length is read unsigned, so a block of 0 to 65535 bytes follows; zero gives
               // an empty data array.
               final int length = dataStreamHolder.getInputStream().readUnsignedShort();
               frameData.data = new byte[length];
               for (int i = 0; i < length; i++)
               {
                  frameData.data[i] = dataStreamHolder.getInputStream().readByte();
               }
               // The frame index is optional and only present when at least two bytes remain
               frameData.frameIndex = (short) ((dataStreamHolder.getInputStream().available() >= 2) ? dataStreamHolder.getInputStream().readShort()
                     : -1);
               ItemTable.onFramePacket(frameData);
               return;
            }
            case -11:
            {
               // Both origin lists go into one vector in order, the first block followed by the
               // second, so only firstCount tells where one ends.
               final Vector<FrameData> frames = new Vector();
               // Counts are signed bytes: a count byte above 127 reads as negative and its loop
               // runs zero times.
               final byte firstCount = dataStreamHolder.getInputStream().readByte();
               for (int i = 0; i < firstCount; ++i)
               {
                  final FrameData frame;
                  (frame = new FrameData()).originX = dataStreamHolder.getInputStream().readShort();
                  frame.originY = dataStreamHolder.getInputStream().readShort();
                  frames.addElement(frame);
               }
               final short short1 = dataStreamHolder.getInputStream().readShort();
               final short short2 = dataStreamHolder.getInputStream().readShort();
               final short short3 = dataStreamHolder.getInputStream().readShort();
               final short short4 = dataStreamHolder.getInputStream().readShort();
               final short short5 = dataStreamHolder.getInputStream().readShort();
               final byte secondCount = dataStreamHolder.getInputStream().readByte();
               for (int i = 0; i < secondCount; ++i)
               {
                  final FrameData frame;
                  (frame = new FrameData()).originX = dataStreamHolder.getInputStream().readShort();
                  frame.originY = dataStreamHolder.getInputStream().readShort();
                  frames.addElement(frame);
               }
               // A trailing int is read and discarded.
               dataStreamHolder.getInputStream().readInt();
               ItemTable.onFrameListPacket(frames, short1, short2, short3, short4, short5);
               return;
            }
            default:
            {
               break;
            }
         }
      }
      catch (final Exception e)
      {
         // A truncated packet fails here, for example with EOFException, before its ItemTable
         // callback runs; exceptions thrown by the callbacks are also caught and printed.
         e.printStackTrace();
      }
   }
}
