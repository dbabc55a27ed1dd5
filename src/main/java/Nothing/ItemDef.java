package Nothing;

import javax.microedition.lcdui.Graphics;

/**
 * An item or sprite definition of ItemTable (not a world object): its id, the entry it builds on,
 * its slot category, icon and prices. Subclasses draw it over a walker.
 */
public abstract class ItemDef {
   /** The item id; -1 draws nothing, 2000 and up use a standalone image frame. */
   public short itemId;
   /** Index of the base entry in ItemTable.entries; -2 marks a hidden entry. */
   public short baseIndex;
   /** Slot category (10, 20, 30, 40, 50, 52; -1 none). */
   public byte slotKind;
   /** Filter category of shop lists. */
   public byte type;
   /** Index of the icon in ItemTable.regions. */
   public short spriteIndex;
   /** Entry this one upgrades from: -2 none shown, -1 none, else an item id. */
   public short parentId;
   /** The two prices. */
   public int[] prices = new int[2];
   /**
    * May be null; describeEntry shows it as an empty string.
    */
   public String name;
   /** Index into ItemTable.groups. */
   public byte groupId;

   /** Draws animation frame index over a walker standing at x, y; a plain item has none. */
   public void drawOverlay(Graphics g, int index, int x, int y, int transform) {
   }

   /** Draws the icon. */
   public void drawSprite(Graphics g, int x, int y, int anchor) {
      // Out-of-range or empty region slots draw nothing, so a definition drawn before the regions
      // download shows blank.
      if (spriteIndex >= 0 && spriteIndex < ItemTable.regions.length && ItemTable.regions[spriteIndex] != null) {
         ItemTable.regions[spriteIndex].draw(g, x, y, anchor);
      }
   }

   /** Draws the icon; the base ignores the transform. */
   public void drawSpriteScaled(Graphics g, int x, int y, int transform, int anchor) {
      drawSprite(g, x, y, anchor);
   }
}
