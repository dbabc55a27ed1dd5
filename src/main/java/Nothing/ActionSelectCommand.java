package Nothing;

/**
 * Menu action bound to one item, fixed when the menu entry is built.
 */
final class ActionSelectCommand implements Action {
   private final CityMapScreen owner;
   private final ItemDef item;

   ActionSelectCommand(CityMapScreen owner, ItemDef item) {
      this.owner = owner;
      this.item = item;
   }

   /**
    * Offers the item's two prices for the selected unit, passing its itemId.
    */
   public final void run() {
      this.owner.showItemPrompt(this.item.itemId);
   }
}
