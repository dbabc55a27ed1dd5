/*
 * A grid menu cell for a shop item. It shows either the fixed target or, when that target's itemId
 * is -1, the item at itemIds[index]. It draws that item centred in the cell and, on press, fills
 * the info panel with its name, its price if actionId is -1, a group line for MultiFrameEntity
 * items, and then the owner line from the current player.
 */
package Nothing;

import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Graphics;

final class ShopItemEntry extends MenuEntry {
   private final ItemDef target;
   private final short[] itemIds;
   private final int index;
   private final int actionId;

   ShopItemEntry(CityMapScreen screen, String label, Action action, ItemDef target, short[] itemIds, int index, int actionId) {
      super(label, action);
      this.target = target;
      this.itemIds = itemIds;
      this.index = index;
      this.actionId = actionId;
   }

   public final void paint(Graphics g, int x, int y) {
      ItemDef sprite = this.target;
      // An itemId of -1 on the target means it is looked up again by itemIds[index].
      if(this.target.itemId == -1) {
         sprite = ItemTable.getItem(this.itemIds[this.index]);
      }

      // If the looked-up sprite also has itemId -1, nothing is drawn.
      if(sprite.itemId != -1) {
         // Anchor 3 together with the half-cell offset centres the sprite.
         sprite.drawSprite(g, x + GridMenuScreen.cellSize / 2, y + GridMenuScreen.cellSize / 2, 3);
      }
   }

   public final void onPress() {
      // Does anything only for the cell under the cursor while a refresh is pending.
      if(GridMenuScreen.refreshNeeded && this.index == GridMenuScreen.cursor) {
         ItemDef sprite = this.target;
         if(this.target.itemId == -1) {
            sprite = ItemTable.getItem(this.itemIds[this.index]);
         }

         if(sprite.itemId != -1) {
            // Clearing first means the panel shows only this item's lines.
            GridMenuScreen.clearInfo();
            GridMenuScreen.addInfoLine(sprite.name);
            // The price line appears only when actionId is -1.
            if(this.actionId == -1) {
               // Only prices[0] and prices[1] go into the price line.
               GridMenuScreen.addInfoLine(Nothing.main.Game.formatPrice(sprite.prices[0], sprite.prices[1], false));
            }

            if(sprite instanceof MultiFrameEntity) {
               GridMenuScreen.addInfoLine(String.valueOf(Strings.statusLabels[0]) + ((MultiFrameEntity)sprite).groupId);
            }

            GridMenuScreen.addInfoLine(String.valueOf(Strings.ownerPrefix) + GameMidlet.player.label);
         }
      }
   }
}
