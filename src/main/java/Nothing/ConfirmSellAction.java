/*
 * Runs after a sale is confirmed. It sends a sell request for the item and amount, and removes the
 * chosen entry from the filtered list and the record from the source list. It then rebuilds the
 * build menu when mode is 0, or refreshes the trade view otherwise.
 */
package Nothing;

import java.util.Vector;

final class ConfirmSellAction implements Action {


     public final void run() {
         RequestSender.getInstance().sell(sprite.itemId, amount);
         // The entry is removed at the grid cursor as it stands now, so the cursor must still
         // point at the sold entry when this runs.
         entries.removeElementAt(GridMenuScreen.cursor);
         sourceItems.removeElement(record);
         if(mode == 0) {
             action.city.openBuildMenu();
         } else {
             MapEditScreen.getInstance().refreshTrade();
         }
    }

     ConfirmSellAction(SellItemAction sellAction, ItemDef item, int amount, Vector entries, Vector sourceItems, OwnedItem record, int mode) {
         action = sellAction;
         sprite = item;
         this.amount = amount;
         this.entries = entries;
         this.sourceItems = sourceItems;
         this.record = record;
         this.mode = mode;
    }

    private SellItemAction action;
    private final ItemDef sprite;
    private final int amount;
    private final Vector entries;
    private final Vector sourceItems;
    private final OwnedItem record;
    private final int mode;
}
