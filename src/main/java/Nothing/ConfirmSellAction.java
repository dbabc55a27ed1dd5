package Nothing;

import java.util.Vector;

final class ConfirmSellAction implements Action {


     /**
      * Sells, removes the cursor row from the filtered list and the record from the source list;
      * mode 0 refreshes the city list, other modes the trade view.
      */
     public final void run() {
         ItemManager.getInstance().sell((int)sprite.itemId, amount);
         // Assumes the cursor still points at the record selected when this action was built.
         entries.removeElementAt(GridMenuScreen.cursor);
         sourceItems.removeElement(record);
         if(mode == 0) {
             action.city.openBuildMenu();
         } else {
             MapEditScreen.getInstance().refreshTrade();
         }
    }

     ConfirmSellAction(BuildListAction siteaction, ItemDef item, int i, Vector vector, Vector vector1, OwnedItem itemRecord, int j) {
         action = siteaction;
         sprite = item;
         amount = i;
         entries = vector;
         sourceItems = vector1;
         record = itemRecord;
         mode = j;
    }

    private BuildListAction action;
    private final ItemDef sprite;
    private final int amount;
    private final Vector entries;
    private final Vector sourceItems;
    private final OwnedItem record;
    private final int mode;
}
