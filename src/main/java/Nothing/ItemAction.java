/*
 * Handles choosing an item entry. It first resolves which item applies. For kind 99 it asks to
 * open the wheel with that item's id, for actionId -1 it shows the item's details, and otherwise
 * it asks labels[index] and forwards the answer with actionId, kind and index.
 */
package Nothing;

import Nothing.main.Game;

final class ItemAction implements Action {

     public final void run() {
         ItemDef sprite = item;
         // itemId -1 marks an item without its own id; the item looked up from itemIds[index] is
         // used instead.
         if(item.itemId == -1) {
             // index must be within itemIds here.
             sprite = ItemTable.getItem(itemIds[index]);
         }
        short itemId = sprite.itemId;
         // Kind 99 is checked first, so it opens the wheel whatever actionId holds.
         if(kind == 99) {
             Game.showConfirm(Strings.dialItemQuestion, new OpenWheelAction(this, itemId));
             return;
         }
         if(actionId == -1) {
             ItemPickerScreen.showItemDetail(sprite);
             return;
         }
         Game.showConfirm(labels[index], new OptionAnswerAction(this, actionId, kind, index));
     }

     ItemAction(CityMapScreen city, ItemDef sprite, short itemIds[], int index, int kind, int actionId, String labels[]) {
         item = sprite;
         this.itemIds = itemIds;
         this.index = index;
         this.kind = kind;
         this.actionId = actionId;
         this.labels = labels;
    }

    private final ItemDef item;
    private final short itemIds[];
    private final int index;
    private final int kind;
    private final int actionId;
    private final String labels[];
}
