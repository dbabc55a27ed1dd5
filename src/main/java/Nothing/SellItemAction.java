/*
 * Prepares a sale from the grid menu. It rebuilds the list of sellable owned items, picks the one
 * under the grid cursor, and asks for confirmation with a ConfirmSellAction that holds both the
 * filtered and the source lists.
 */
package Nothing;

import Nothing.main.Game;

import java.util.Vector;

final class SellItemAction implements Action {


     public final void run() {
         Vector vector = new Vector();
         for(int i = 0; i < items.size(); i++) {
             OwnedItem record = (OwnedItem)items.elementAt(i);
             ItemDef sprite = ItemTable.getItem(record.itemId);
             // Items with no definition, and slot kinds 30, 40 and 50, are left out, so the cursor
             // counts only listed items. For example, with A, B of kind 40 and C, cursor 1 selects
             // C.
             if(sprite == null || sprite.slotKind == 30 || sprite.slotKind == 40 || sprite.slotKind == 50)
                 continue;
             vector.addElement(record);
        }
         // A cursor past the end of the list does nothing.
         if(GridMenuScreen.cursor >= vector.size())
             return;
         OwnedItem selected = (OwnedItem)vector.elementAt(GridMenuScreen.cursor);
         ItemDef selectedSprite = ItemTable.getItem(selected.itemId);
        // Restricted kinds are offered only when amount is 1; any other amount ends without a
        // prompt.
        if(!ItemTable.isRestrictedType(selectedSprite.slotKind) || amount == 1) {
             Game.showConfirm(Strings.sellItemQuestion, new ConfirmSellAction(this, selectedSprite, amount, vector, items, selected, mode));
             return;
        }
    }

     SellItemAction(CityMapScreen cityScreen, Vector items, int amount, int mode) {
         city = cityScreen;
         this.items = items;
         this.amount = amount;
         this.mode = mode;
    }

    final CityMapScreen city;
    private final Vector items;
    private final int amount;
    private final int mode;
}
