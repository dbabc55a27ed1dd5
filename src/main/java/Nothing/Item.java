package Nothing;

import java.util.Vector;

/**
 * An owned or offered thing of the farm and the city: an id with a count (goods, seeds, stock,
 * buildings), and the two icon references of farm slots.
 */
public final class Item {
   public short id;
   public int count;
   public String name;
   public short[] pairs = new short[2];

   /** The item with the given id in a Vector of Items, or null. */
   public static Item find(Vector items, int id) {
      if (items == null) {
         return null;
      }
      for (int i = 0; i < items.size(); i++) {
         Item item = (Item) items.elementAt(i);
         // The first match wins. An id outside the short range never matches.
         if (item.id == id) {
            return item;
         }
      }
      return null;
   }
}
