/*
 * Holds unit fields only, with no behaviour. targetId and parentId start at -1, and frameData has
 * three rows of twelve bytes.
 */
package Nothing;

public final class UnitData {
   public byte level;
   public byte category;
   public byte rarity;
   public int price;
   public int[] values = new int[2];
   public String description;
   public String title;
   public short imageId;
   public short shopIconId;
   public short targetId = -1;
   public short parentId = -1;
   public short[] stageImageIds = new short[3];
   public byte[][] frameData = new byte[3][12];
}
