package Nothing;

import java.io.DataInputStream;
import java.util.Vector;

import Nothing.main.Game;

/**
 * The house handler (state 11, level 21). Each house request of ServerCommands is answered with a
 * packet of the same type, which this handler hands to MapEditScreen:
 * -65 the house map, -67 the house state or the visiting list, -73 the tile image, -43 the tile
 * records, -46 the answer to saved tiles, -74 a piece placed, -66 a piece taken away, and -72 an
 * item of the container offered for use. Any other packet is the house's area traffic (arrivals,
 * walks, chat), handed to the area handler.
 */
public final class PacketHandler implements PacketListener {
   /**
    * The one instance that register installs as the current handler.
    */
   private static final PacketHandler INSTANCE = new PacketHandler();
   /**
    * Created once and given every packet type this handler does not handle itself.
    */
   private static final PacketListener WORLD = new CityPacketHandler();

   public static void register() {
      MainMessageHandler.getInstance().currentHandler = INSTANCE;
   }

   public final void handlePacket(DataStreamHolder packet) {
      try {
         DataInputStream in = packet.getInputStream();
         MapEditScreen editor = MapEditScreen.getInstance();
         switch (packet.type) {
            case -65: {
               // side, owner id, width, tiles, placed pieces, then the visitors as in packet 50
               byte side = in.readByte();
               int owner = in.readInt();
               byte width = in.readByte();
               // A short count, then that many short tile ids.
               short[] tiles = new short[in.readShort()];
               for (int i = 0; i < tiles.length; i++) {
                  tiles[i] = in.readShort();
               }
               Vector items = new Vector();
               // The count is a signed byte, so a value above 127 reads as negative and no pieces
               // are read.
               byte count = in.readByte();
               for (int i = 0; i < count; i++) {
                  short spriteId = in.readShort();
                  // Java evaluates arguments left to right, so the first byte is the cell x and
                  // the second the cell y. Both are scaled to pixels. Splitting this into locals
                  // must keep that order.
                  WorldObject obj = new WorldObject(0, in.readByte() * LevelWorld.cellSize, in.readByte() * LevelWorld.cellSize, 1, spriteId);
                  obj.transform = in.readByte();
                  items.addElement(obj);
               }
               // The visitors come after the pieces in the body, so they are read last.
               editor.loadMap(side, owner, tiles, width, items, MainMessageHandler.readAreaUnits(packet));
               break;
            }
            case -67: {
               // mode 0: own side and tile image version; otherwise the players' move types
               byte mode = in.readByte();
               int value = in.readInt();
               short code = in.readShort();
               Vector units = new Vector();
               byte count = in.readByte();
               for (int i = 0; i < count; i++) {
                  Unit unit = new Unit();
                  unit.id = in.readInt();
                  unit.moveType = in.readByte();
                  units.addElement(unit);
               }
               editor.onStateUpdate(mode, value, code, units);
               break;
            }
            case -73: {
               short threshold = in.readShort();
               // Unsigned length of up to 65535 bytes. readFully throws if the body is shorter.
               byte[] image = new byte[in.readUnsignedShort()];
               in.readFully(image);
               editor.saveMapData(image, threshold);
               break;
            }
            case -43: {
               TileRecord[] records = new TileRecord[in.readShort()];
               for (int i = 0; i < records.length; i++) {
                  records[i] = new TileRecord();
                  records[i].name = in.readUTF();
                  records[i].coinPrice = in.readInt();
                  records[i].goldPrice = in.readInt();
               }
               editor.setTiles(records);
               break;
            }
            case -46:
               editor.onServerReply(in.readShort(), in.readUTF());
               break;
            case -74: {
               short spriteId = in.readShort();
               WorldObject obj = new WorldObject(0, in.readByte() * LevelWorld.cellSize, in.readByte() * LevelWorld.cellSize, 1, spriteId);
               obj.transform = in.readByte();
               editor.addItem(obj);
               Game.requestRefresh();
               break;
            }
            case -66: {
               // removeItem matches the piece by its cell, not its pixel position
               short spriteId = in.readShort();
               editor.removeItem(new WorldObject(0, in.readByte(), in.readByte(), 1, spriteId));
               break;
            }
            case -72: {
               int slot = in.readByte();
               // The slot is kept in the action and used only if the player confirms.
               Game.showConfirm(in.readUTF(), new SlotUseAction(this, slot));
               break;
            }
            default:
               // the house is an area too: arrivals, walks and chat of the visitors
               WORLD.handlePacket(packet);
               break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
