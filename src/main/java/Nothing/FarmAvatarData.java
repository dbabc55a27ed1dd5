/*
 * Keeps the farm's avatar pictures, sprite region table and tree, slot, object and goods
 * definitions, caching each in the record store and fetching from the server only what is missing
 * or out of date. loadAvatars compares cached versions with the ones the server reports, sends
 * requests and counts them in pendingLoads. Each reply handler (setBigAvatarImage, saveImageInfo,
 * saveTreeInfo) decrements the count, stores the data and requests the inventory once the count
 * reaches zero. The find methods search the parsed tables linearly and return null on no match.
 */
package Nothing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class FarmAvatarData
{
   /**
    * Held as a signed byte, so only slot counts from 0 to 127 keep their value.
    */
   private static byte avatarCount;
   private static int imageInfoVersion;
   private static int treeInfoVersion;
   public static Image[] bigAvatarImages;
   public static Vector farmObjects = new Vector();
   public static Vector goodsDefinitions = new Vector();
   private static Item[] treeSlots;
   /**
    * Picture version per slot; a slot whose entry differs from the server's version is requested
    * again, and -1 marks a picture that could not be saved.
    */
   private static short[] avatarVersions;
   /**
    * Outstanding server requests in the current load cycle; -1 means no cycle has started or it
    * was cleared.
    */
   public static int pendingLoads = -1;
   /**
    * Indexed by region id, not by position in the record; ids with no region stay null.
    */
   public static SpriteRegion[] imageRegions;
   public static TreeInfo[] treeInfos;

   /**
    * With pendingLoads at -1, a late reply decrements it to -2 and so never triggers the inventory
    * request.
    */
   public static void clearPending()
   {
      pendingLoads = -1;
   }
   /**
    * Expects versions to hold at least count entries, indexed by slot. Example: the cache holds 3
    * avatars and the server reports 5 with slot 1 changed; slots 1, 3 and 4 are requested, giving
    * pendingLoads of 3 plus any info requests.
    */
   public static void loadAvatars(byte count, short[] versions, int imageVersion, int treeVersion)
   {
      byte[] record;
      // The avatarVSFarm record holds the tree then the image info version, the order saveAvatars
      // writes; a corrupt record is deleted. loadAvatarData below may overwrite both values.
      if ((record = GameUtil.loadRecord("avatarVSFarm")) != null)
      {
         ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
         DataInputStream dataStream = new DataInputStream(byteStream);
         try
         {
            treeInfoVersion = dataStream.readInt();
            imageInfoVersion = dataStream.readInt();
         }
         catch (final IOException ioException)
         {
            ItemTable.deleteRecord("avatarVSFarm");
         }
      }
      // A new cycle starts; every request below adds one.
      pendingLoads = 0;
      bigAvatarImages = new Image[count];
      // Without a usable avatarDataFarm record every slot is requested, and both info versions
      // become -1 so that cached info records differ from the server's versions and are fetched
      // again. avatarVersions is now the versions array itself, so the version loop below adds no
      // requests.
      if (!loadAvatarData())
      {
         avatarCount = count;
         avatarVersions = versions;
         imageInfoVersion = -1;
         treeInfoVersion = -1;
         for (int i = 0; i < count; i++)
         {
            ServerClient.getInstance().requestAvatarImage((short) i);
            ++pendingLoads;
         }
      }
      else if (avatarCount > 0)
      {
         // Pictures the server no longer has are dropped.
         if (avatarCount > count)
         {
            avatarCount = count;
         }
         // Cached pictures are read from records named avatarImgBigFarm plus the slot index, for
         // example avatarImgBigFarm2 for slot 2.
         for (int j = 0; j < avatarCount; ++j)
         {
            bigAvatarImages[j] = GameUtil
                  .createImageFromBytes(GameUtil.loadRecord(new StringBuffer("avatarImgBigFarm").append(j).toString()));
         }
      }
      // Any cached slot whose stored version differs from the server's is requested again.
      for (int k = 0; k < avatarCount; ++k)
      {
         if (versions[k] != avatarVersions[k])
         {
            ServerClient.getInstance().requestAvatarImage((short) k);
            ++pendingLoads;
         }
      }
      final int added;
      // Slots beyond those cached are new: the version array grows to the server's length, keeping
      // the old versions, and each new slot is requested. New slots hold version 0 until their
      // picture arrives.
      if ((added = count - avatarCount) > 0)
      {
         final short[] oldVersions = avatarVersions;
         avatarVersions = new short[versions.length];
         for (int index = 0; index < oldVersions.length; ++index)
         {
            avatarVersions[index] = oldVersions[index];
         }
         for (int slot = avatarCount; slot < count; ++slot)
         {
            ServerClient.getInstance().requestAvatarImage((short) slot);
            ++pendingLoads;
         }
         avatarCount = count;
      }
      // Image info is fetched when no readable cached copy exists or its version differs; the
      // stored version is updated before the reply arrives.
      if (!loadImageInfo())
      {
         imageInfoVersion = imageVersion;
         ServerClient.getInstance().requestImageInfo();
         ++pendingLoads;
      }
      else if (imageInfoVersion != imageVersion)
      {
         imageInfoVersion = imageVersion;
         ServerClient.getInstance().requestImageInfo();
         ++pendingLoads;
      }
      // Tree info follows the same rule as image info.
      if (!loadTreeInfo())
      {
         treeInfoVersion = treeVersion;
         ServerClient.getInstance().requestTreeInfo();
         ++pendingLoads;
      }
      else if (treeInfoVersion != treeVersion)
      {
         treeInfoVersion = treeVersion;
         ServerClient.getInstance().requestTreeInfo();
         ++pendingLoads;
      }
      // Nothing outstanding means the cache was complete, so the inventory is requested at once;
      // otherwise the reply that brings the count to zero requests it.
      if (pendingLoads == 0)
      {
         ServerClient.getInstance().requestInventory();
      }
      GameUtil.updateStateHash();
   }
   /**
    * Reply handler for one avatar picture; index must lie inside the arrays sized by loadAvatars.
    * The version table is saved after every picture, so a restart only fetches what is still
    * missing.
    */
   public static void setBigAvatarImage(final short index, final short version, final byte[] imageData)
   {
      --pendingLoads;
      avatarVersions[index] = version;
      bigAvatarImages[index] = GameUtil.createImageFromBytes(imageData);
      try
      {
         GameUtil.saveRecord(new StringBuffer("avatarImgBigFarm").append(index).toString(), imageData);
      }
      catch (final Exception ex)
      {
         // A picture not saved is asked for again at the next start.
         avatarVersions[index] = -1;
      }
      saveAvatarData(avatarCount, avatarVersions, imageInfoVersion, treeInfoVersion);
      if (pendingLoads == 0)
      {
         ServerClient.getInstance().requestInventory();
      }
   }
   /**
    * Writes the tree then the image info version to avatarVSFarm, the order loadAvatars reads them
    * back; failures are ignored.
    */
   public static void saveAvatars()
   {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      try
      {
         dataOutputStream.writeInt(treeInfoVersion);
         dataOutputStream.writeInt(imageInfoVersion);
         GameUtil.saveRecord("avatarVSFarm", byteArrayOutputStream.toByteArray());
         dataOutputStream.close();
      }
      catch (final Exception ex)
      {}
   }
   /**
    * Record layout: one count byte, the image info version, the tree info version, then count
    * shorts of avatar versions, the same order loadAvatarData reads.
    */
   private static void saveAvatarData(final byte count, final short[] versions, final int imageVersion, final int treeVersion)
   {
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      try
      {
         dataOutputStream.writeByte(count);
         dataOutputStream.writeInt(imageVersion);
         dataOutputStream.writeInt(treeVersion);
         for (int i = 0; i < count; ++i)
         {
            dataOutputStream.writeShort(versions[i]);
         }
         GameUtil.saveRecord("avatarDataFarm", byteArrayOutputStream.toByteArray());
         dataOutputStream.close();
      }
      catch (final Exception ex)
      {}
   }
   /**
    * Returns false when the record is missing or unreadable, deleting an unreadable one; on
    * success it replaces avatarCount, both info versions and avatarVersions. Fields read before a
    * failure keep their new values.
    */
   private static boolean loadAvatarData()
   {
      final DataInputStream stream;
      if ((stream = ItemTable.openRecord("avatarDataFarm")) == null)
      {
         return false;
      }
      try
      {
         avatarCount = stream.readByte();
         imageInfoVersion = stream.readInt();
         treeInfoVersion = stream.readInt();
         avatarVersions = new short[avatarCount];
         for (int i = 0; i < avatarCount; ++i)
         {
            avatarVersions[i] = stream.readShort();
         }
         stream.close();
      }
      catch (final IOException ioException)
      {
         ItemTable.deleteRecord("avatarDataFarm");
         return false;
      }
      return true;
   }
   /**
    * Reply handler for tree info; the data is parsed before it is saved, so a payload that fails
    * to parse throws and is not stored.
    */
   public static void saveTreeInfo(final byte[] data) throws IOException, RecordStoreException
   {
      --pendingLoads;
      parseTreeInfo(data);
      GameUtil.saveRecord("avatarTreeInfoFarm", data);
      if (pendingLoads == 0)
      {
         ServerClient.getInstance().requestInventory();
      }
   }
   /**
    * A cached record that fails to parse is deleted and reported as missing, so loadAvatars
    * fetches it again.
    */
   private static boolean loadTreeInfo()
   {
      final byte[] record;
      if ((record = GameUtil.loadRecord("avatarTreeInfoFarm")) == null)
      {
         return false;
      }
      try
      {
         parseTreeInfo(record);
      }
      catch (final Exception ex)
      {
         ItemTable.deleteRecord("avatarTreeInfoFarm");
         return false;
      }
      return true;
   }
   /**
    * Layout: trees, slots, a second price per tree and a second pair value per slot in the same
    * orders, then farm objects, visible goods and hidden goods. Each table is sized by a leading
    * short or byte and replaced whole; a truncated record throws EOFException.
    */
   private static void parseTreeInfo(byte[] data) throws IOException
   {
      final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
      final DataInputStream input = new DataInputStream(inputStream);
      final short treeCount;
      treeInfos = new TreeInfo[treeCount = input.readShort()];
      for (int t = 0; t < treeCount; ++t)
      {
         treeInfos[t] = new TreeInfo();
         treeInfos[t].id = input.readByte();
         treeInfos[t].name = input.readUTF();
         treeInfos[t].label = treeInfos[t].name.toLowerCase();
         treeInfos[t].frameData = new byte[2];
         treeInfos[t].frameData[0] = input.readByte();
         treeInfos[t].frameData[1] = input.readByte();
         treeInfos[t].minutes = input.readShort();
         treeInfos[t].witherMinutes = input.readShort();
         treeInfos[t].prices[0] = input.readShort();
         treeInfos[t].iconRef = input.readShort();
         treeInfos[t].sizeY = input.readShort();
         treeInfos[t].frameIndices = new short[8];
         for (int f = 0; f < treeInfos[t].frameIndices.length; ++f)
         {
            treeInfos[t].frameIndices[f] = input.readShort();
         }
      }
      final short slotCount;
      treeSlots = new Item[slotCount = input.readShort()];
      for (int j = 0; j < slotCount; ++j)
      {
         treeSlots[j] = new Item();
         treeSlots[j].id = input.readByte();
         treeSlots[j].pairs[0] = input.readShort();
      }
      // The second pass is positional: its i-th short belongs to the i-th tree read above.
      for (int t = 0; t < treeCount; ++t)
      {
         treeInfos[t].prices[1] = input.readShort();
      }
      for (int k = 0; k < slotCount; ++k)
      {
         treeSlots[k].pairs[1] = input.readShort();
      }
      final short objectCount = input.readShort();
      FarmAvatarData.farmObjects = new Vector();
      for (int o = 0; o < objectCount; ++o)
      {
         final UnitData unitData;
         (unitData = new UnitData()).level = input.readByte();
         unitData.description = input.readUTF();
         unitData.title = input.readUTF();
         unitData.values[0] = input.readInt();
         unitData.values[1] = input.readShort();
         unitData.price = input.readShort();
         unitData.imageId = input.readShort();
         for (int s = 0; s < 3; ++s)
         {
            unitData.stageImageIds[s] = input.readShort();
         }
         unitData.category = input.readByte();
         // Each object carries a fixed 3 by 12 block, 36 bytes in all.
         for (int row = 0; row < 3; ++row)
         {
            for (int col = 0; col < 12; ++col)
            {
               unitData.frameData[row][col] = input.readByte();
            }
         }
         unitData.rarity = input.readByte();
         unitData.shopIconId = input.readShort();
         unitData.targetId = input.readShort();
         unitData.parentId = input.readShort();
         FarmAvatarData.farmObjects.addElement(unitData);
      }
      FarmAvatarData.goodsDefinitions = new Vector();
      // Goods counts are signed bytes, so at most 127 of each kind are read.
      final byte visibleCount = input.readByte();
      for (int l = 0; l < visibleCount; ++l)
      {
         final DrawableItem drawableItem;
         (drawableItem = new DrawableItem()).visible = true;
         drawableItem.spriteId = input.readShort();
         drawableItem.imageIndex = input.readShort();
         drawableItem.kind = input.readByte();
         drawableItem.flags = input.readByte();
         drawableItem.label = input.readUTF();
         drawableItem.coinPrice = input.readShort();
         drawableItem.goldPrice = input.readShort();
         FarmAvatarData.goodsDefinitions.addElement(drawableItem);
      }
      // Hidden goods carry no kind or flags bytes, unlike visible goods.
      final byte hiddenCount = input.readByte();
      for (int m = 0; m < hiddenCount; ++m)
      {
         final DrawableItem hiddenItem;
         (hiddenItem = new DrawableItem()).visible = false;
         hiddenItem.spriteId = input.readShort();
         hiddenItem.imageIndex = input.readShort();
         hiddenItem.label = input.readUTF();
         hiddenItem.coinPrice = input.readShort();
         hiddenItem.goldPrice = input.readShort();
         FarmAvatarData.goodsDefinitions.addElement(hiddenItem);
      }
   }
   /**
    * Parses before saving, so only data that parses is written to avatarImgFarm.
    */
   public static void saveImageInfo(final byte[] data) throws IOException, RecordStoreException
   {
      --pendingLoads;
      parseImageInfo(data);
      GameUtil.saveRecord("avatarImgFarm", data);
      if (pendingLoads == 0)
      {
         ServerClient.getInstance().requestInventory();
      }
   }
   private static boolean loadImageInfo()
   {
      final byte[] record;
      if ((record = GameUtil.loadRecord("avatarImgFarm")) == null)
      {
         return false;
      }
      try
      {
         parseImageInfo(record);
      }
      catch (final Exception ex)
      {
         ItemTable.deleteRecord("avatarImgFarm");
         return false;
      }
      return true;
   }
   /**
    * Each region record is a short id, a short image index and four bytes for source x, source y,
    * width and height.
    */
   private static void parseImageInfo(final byte[] data) throws IOException
   {
      final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
      final DataInputStream dataInputStream = new DataInputStream(inputStream);
      final short count = dataInputStream.readShort();
      final Vector regions = new Vector();
      int maxId = 0;
      for (int i = 0; i < count; ++i)
      {
         final SpriteRegion spriteRegion;
         (spriteRegion = new SpriteRegion()).id = dataInputStream.readShort();
         // A negative id cannot index the table, so the whole record is rejected.
         if (spriteRegion.id < 0)
         {
            throw new IOException("Invalid region id");
         }
         if (spriteRegion.id > maxId)
         {
            maxId = spriteRegion.id;
         }
         spriteRegion.imageIndex = dataInputStream.readShort();
         spriteRegion.srcX = dataInputStream.readByte();
         spriteRegion.srcY = dataInputStream.readByte();
         spriteRegion.width = dataInputStream.readByte();
         spriteRegion.height = dataInputStream.readByte();
         regions.addElement(spriteRegion);
      }
      // Regions are indexed by their id, so the table is sized by the largest id
      FarmAvatarData.imageRegions = new SpriteRegion[maxId + 1];
      // Example: ids 2 and 7 give a table of 8 with only slots 2 and 7 filled; a repeated id keeps
      // the later region.
      for (int j = 0; j < count; ++j)
      {
         final SpriteRegion region;
         FarmAvatarData.imageRegions[(region = (SpriteRegion) regions.elementAt(j)).id] = region;
      }
   }
   /**
    * treeSlots must have been filled by a tree info parse before this is called.
    */
   public static Item findTreeSlot(final int id)
   {
      for (int i = 0; i < treeSlots.length; ++i)
      {
         if (treeSlots[i].id == id)
         {
            return treeSlots[i];
         }
      }
      return null;
   }
   public static TreeInfo findTreeInfo(final int id)
   {
      for (int i = 0; i < treeInfos.length; ++i)
      {
         if (id == treeInfos[i].id)
         {
            return treeInfos[i];
         }
      }
      return null;
   }
   /**
    * Returns the first farm object whose level field equals type, or null.
    */
   public static UnitData findFarmObject(final int type)
   {
      for (int size = FarmAvatarData.farmObjects.size(), i = 0; i < size; ++i)
      {
         final UnitData unitData;
         if ((unitData = (UnitData) FarmAvatarData.farmObjects.elementAt(i)).level == type)
         {
            return unitData;
         }
      }
      return null;
   }
   /**
    * No bounds check; index must lie within treeInfos.
    */
   public static TreeInfo treeInfoAt(final int index)
   {
      return FarmAvatarData.treeInfos[index];
   }
}
