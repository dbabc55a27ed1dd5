package Nothing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The item and sprite table: item definitions, sprite regions, image sets, icons, map-object
 * templates, buildings and packed animations, filled from the server's data downloads (sent
 * after the hello when state is -1) and from the packs that ResourceLoader reads.
 *
 * Download blobs (big-endian):
 * -41 item definitions (parseItems); -40 regions: s count, count x (s imageIndex, s srcX, s srcY,
 * s w, s h); -37 an image set: s index, PNG bytes; -16 templates: s count, count x (s id,
 * b kind, UTF label, s top, s width, s height, i price in coins, s price in gold, s cell mark
 * (1 or 2, see MapEditScreen.stampFootprint), b n, n x (b dx, b dy) footprint); -15 buildings: s count, count x (s id, i count,
 * UTF name); -11 (frame list) ends the download.
 */
public final class ItemTable {
   /** -1 until the data download has been received; then 0. */
   public static byte state = -1;
   /** Item definitions, in the order of the download; ItemDef.baseIndex indexes this array. */
   public static ItemDef[] entries = new ItemDef[0];
   /** Definitions fetched one by one (-97), keyed by the decimal id. */
   public static Hashtable defs = new Hashtable();
   /** Icons (-62 and friends) and thumbnails (-98), ImageFrames keyed by the decimal id. */
   public static Hashtable icons = new Hashtable();
   public static Hashtable thumbs = new Hashtable();
   /** Image sets by index, ImageFrames keyed by the decimal index. */
   private static Hashtable images = new Hashtable();
   public static SpriteRegion[] regions = new SpriteRegion[0];
   /** Item group sizes (BouncingItem height): ItemDef.groupId indexes the region table. */
   public static SpriteRegion[] groups = new SpriteRegion[0];
   /** Map-object templates (MapObjectTemplate). */
   public static Vector templates = new Vector();
   public static Vector buildings = new Vector();
   /**
    * Null until setItemRecords is called.
    */
   public static Vector records;
   public static Vector worldItems = new Vector();
   /**
    * Searched by PackedData.count in getPackedData.
    */
   public static Vector packedList = new Vector();
   /**
    * -14 frames and -11 list entries are appended; nothing here clears it.
    */
   private static Vector frames = new Vector();

   /** The definition of an item id, or null. */
   public static ItemDef getItem(short id) {
      // Downloaded entries win over one-by-one definitions of the same id.
      for (int i = 0; i < entries.length; i++) {
         if (entries[i] != null && entries[i].itemId == id) {
            return entries[i];
         }
      }
      return (ItemDef) defs.get(String.valueOf(id));
   }

   /** Image set by index: downloaded, else the current pack's image of that name. */
   public static ImageFrame get(int index) {
      return image(images, index);
   }

   /** A standalone image by id: a thumbnail, else the current pack's image of that name. */
   public static ImageFrame find(int id) {
      return image(thumbs, id);
   }

   /** An icon by id, or null. */
   public static ImageFrame lookup(int id) {
      return (ImageFrame) icons.get(String.valueOf(id));
   }

   private static ImageFrame image(Hashtable table, int id) {
      String key = String.valueOf(id);
      ImageFrame frame = (ImageFrame) table.get(key);
      if (frame == null) {
         // A miss caches an empty ImageFrame, so that key is not looked up in a pack again.
         Image image = ResourceLoader.instance == null ? null : ResourceLoader.loadImage(key);
         frame = image == null ? new ImageFrame() : new ImageFrame(image);
         table.put(key, frame);
      }
      return frame;
   }

   /** Draws picture id: an icon, a standalone image (2000 and up) or a sprite region. */
   public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
      ImageFrame frame = lookup(id);
      // Ids below 2000 never consult thumbs.
      if (frame == null && id >= 2000) {
         frame = find(id);
      }
      // A found frame without an image draws nothing and does not fall back to a region.
      if (frame != null) {
         if (frame.image != null) {
            g.drawImage(frame.image, x, y, anchor);
         }
      } else if (id >= 0 && id < regions.length && regions[id] != null) {
         regions[id].draw(g, x, y, anchor);
      }
   }

   /** Draws a region of image set imageIndex, scaled by Layout.scale. */
   public static void drawFrame(Graphics g, int imageIndex, int srcX, int srcY, int w, int h, int x, int y, int transform, int anchor) {
      ImageFrame frame = get(imageIndex);
      if (frame.image != null) {
         // Source values are unscaled. With scale 2, srcX 10 and w 16 read x 20 and width 32; the
         // destination is not scaled.
         g.drawRegion(frame.image, srcX * Layout.scale, srcY * Layout.scale, w * Layout.scale, h * Layout.scale, transform, x, y, anchor);
      }
   }

   public static MapObjectTemplate findEntry(int id) {
      for (int i = 0; i < templates.size(); i++) {
         MapObjectTemplate entry = (MapObjectTemplate) templates.elementAt(i);
         if (entry.spriteId == id) {
            return entry;
         }
      }
      return null;
   }

   public static PackedData getPackedData(int id) {
      for (int i = 0; i < packedList.size(); i++) {
         PackedData packed = (PackedData) packedList.elementAt(i);
         if (packed.count == id) {
            return packed;
         }
      }
      return null;
   }

   /** The record in items whose itemId is id, or null. */
   public static OwnedItem findRecord(Vector items, int id) {
      for (int i = 0; items != null && i < items.size(); i++) {
         OwnedItem record = (OwnedItem) items.elementAt(i);
         if (record.itemId == id) {
            return record;
         }
      }
      return null;
   }

   /** The record in items whose definition has slot category kind, or null. */
   public static OwnedItem findItem(byte kind, Vector items) {
      for (int i = 0; items != null && i < items.size(); i++) {
         OwnedItem record = (OwnedItem) items.elementAt(i);
         ItemDef def = getItem(record.itemId);
         if (def != null && def.slotKind == kind) {
            return record;
         }
      }
      return null;
   }

   /** The worn definition of slot category kind among items, or null. */
   public static MultiFrameEntity findEquippedOfType(Vector items, int kind) {
      OwnedItem record = findItem((byte) kind, items);
      // A definition of that kind must be a MultiFrameEntity, or the cast throws
      // ClassCastException.
      return record == null ? null : (MultiFrameEntity) getItem(record.itemId);
   }

   /** Categories drawn with the body rather than over it: hair (10) and face (20). */
   public static boolean isSpecialKind(byte kind) {
      return kind == 10 || kind == 20;
   }

   /** Categories a player may use or drop from the bag: everything but worn slots 30/40/50. */
   public static boolean isUsable(byte kind) {
      // -1 (no category) counts as usable.
      return kind != 30 && kind != 40 && kind != 50;
   }

   /** Categories sold one at a time. */
   public static boolean isRestrictedType(byte kind) {
      return !isUsable(kind);
   }

   public static String getPriceText(ItemDef item) {
      return Nothing.main.Game.formatPrice(item.prices[0], item.prices[1], false);
   }

   public static String describeEntry(ItemDef item) {
      return item.name == null ? "" : item.name;
   }

   public static String describeDetail(ItemDef item) {
      return getPriceText(item);
   }

   public static void setItemRecords(Vector list) {
      records = list;
   }

   /** Marks the map screen's hazard picture (id) as one to fetch once. */
   public static void setup(short id) {
      // find caches its result in thumbs, even an empty frame, for ids below 2000 too.
      if (lookup(id) == null) {
         find(id);
      }
   }

   public static DataInputStream openRecord(String name) {
      byte[] data = GameUtil.loadRecord(name);
      return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
   }

   public static DataInputStream openStream(String name) {
      return openRecord(name);
   }

   public static void deleteRecord(String name) {
      try {
         // Store names carry a fixed prefix; a missing store's exception is swallowed.
         RecordStore.deleteRecordStore("1.9.3" + name);
      } catch (Exception e) {
      }
   }

   /**
    * Item definitions: s count (absent when single), then per item b class (0 worn, 1 tile,
    * 2 special), s id, s base, b category, b type, s icon, s parent, i price, i price2, UTF name,
    * b group; worn: b n, n x (s frame, b dx, b dy), b bodyType; tile: s imageIndex.
    */
   public static Vector parseItems(byte[] data, boolean single) {
      Vector out = new Vector();
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         // Single-item blobs (-97) carry no count.
         int count = single ? 1 : in.readShort();
         for (int i = 0; i < count; i++) {
            byte kind = in.readByte();
            // Any class other than 0 or 1 becomes a SpecialUnit.
            ItemDef item = kind == 0 ? (ItemDef) new MultiFrameEntity() : kind == 1 ? (ItemDef) new TileObject() : new SpecialUnit();
            item.itemId = in.readShort();
            item.baseIndex = in.readShort();
            item.slotKind = in.readByte();
            item.type = in.readByte();
            item.spriteIndex = in.readShort();
            item.parentId = in.readShort();
            item.prices[0] = in.readInt();
            item.prices[1] = in.readInt();
            item.name = in.readUTF();
            item.groupId = in.readByte();
            if (item instanceof MultiFrameEntity) {
               MultiFrameEntity worn = (MultiFrameEntity) item;
               // Signed byte: a value above 127 reads negative and the array allocation throws,
               // ending the parse.
               int n = in.readByte();
               worn.frameIds = new short[n];
               worn.xOffsets = new byte[n];
               worn.yOffsets = new byte[n];
               for (int j = 0; j < n; j++) {
                  worn.frameIds[j] = in.readShort();
                  worn.xOffsets[j] = in.readByte();
                  worn.yOffsets[j] = in.readByte();
               }
               worn.bodyType = in.readByte();
            } else if (item instanceof TileObject) {
               ((TileObject) item).imageIndex = in.readShort();
            }
            out.addElement(item);
         }
      } catch (Exception e) {
      }
      // A truncated blob returns the items read before the failure; a partly read item is dropped.
      return out;
   }

   public static void onItemsPacket(byte[] data) {
      Vector items = parseItems(data, false);
      // Replaced wholesale, and baseIndex refers to this order.
      entries = new ItemDef[items.size()];
      items.copyInto(entries);
   }

   public static void onRegionsPacket(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         // The array is replaced first. A failure midway leaves null slots, which the draw methods
         // skip.
         regions = new SpriteRegion[in.readShort()];
         for (int i = 0; i < regions.length; i++) {
            SpriteRegion region = regions[i] = new SpriteRegion();
            region.id = (short) i;
            region.imageIndex = in.readShort();
            region.srcX = in.readShort();
            region.srcY = in.readShort();
            region.width = in.readShort();
            region.height = in.readShort();
         }
         // groups shares the same array, not a copy.
         groups = regions;
      } catch (Exception e) {
      }
   }

   public static void onImageSetPacket(byte[] data) {
      try {
         // Big-endian index in the first two bytes: 0x01 0x02 gives 258. The PNG starts at offset
         // 2.
         int index = ((data[0] & 255) << 8) | (data[1] & 255);
         // A repeated index replaces the earlier image; a decode failure keeps the previous one.
         images.put(String.valueOf(index), new ImageFrame(Image.createImage(data, 2, data.length - 2)));
      } catch (Exception e) {
      }
   }

   public static void onTemplatesPacket(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         // Cleared before parsing, so a failure leaves a partial list.
         templates = new Vector();
         // A zero or negative count reads no templates.
         for (int i = in.readShort(); i > 0; i--) {
            MapObjectTemplate entry = new MapObjectTemplate();
            entry.spriteId = in.readShort();
            entry.kind = in.readByte();
            entry.label = in.readUTF();
            entry.iconId = in.readShort();
            entry.offsetX = in.readShort();
            entry.offsetY = in.readShort();
            // the house shop's terms (MapEditScreen): prices, the cell mark, the footprint cells
            entry.coinPrice = in.readInt();
            entry.goldPrice = in.readShort();
            entry.footprintMark = in.readShort();
            entry.items = new Vector();
            // A count above 127 reads negative and gives no cells.
            for (int j = in.readByte(); j > 0; j--) {
               Position cell = new Position();
               cell.x = in.readByte();
               cell.y = in.readByte();
               entry.items.addElement(cell);
            }
            templates.addElement(entry);
         }
      } catch (Exception e) {
      }
   }

   public static void onBuildingsPacket(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         buildings = new Vector();
         for (int i = in.readShort(); i > 0; i--) {
            Item item = new Item();
            item.id = in.readShort();
            item.count = in.readInt();
            item.name = in.readUTF();
            buildings.addElement(item);
         }
      } catch (Exception e) {
      }
   }

   /** A single map frame (-14): kept until the frame list arrives. */
   public static void onFramePacket(FrameData frame) {
      try {
         // A failed decode leaves image unset, but the frame is still added.
         frame.image = Image.createImage(frame.data, 0, frame.data.length);
      } catch (Exception e) {
      }
      frames.addElement(frame);
   }

   /** The frame list (-11) answers the hello and ends the download; the city map opens. */
   public static void onFrameListPacket(Vector list, short a, short b, short c, short d, short e) {
      for (int i = 0; i < list.size(); i++) {
         frames.addElement(list.elementAt(i));
      }
      // Set even if earlier blobs failed to parse.
      state = 0;
      CityMapScreen.getInstance().openCityMap();
   }
}
