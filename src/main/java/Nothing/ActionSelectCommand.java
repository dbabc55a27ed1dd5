package Nothing;

final class ActionSelectCommand implements Action {
   private final CityMapScreen owner;
   private final Sprite2 item;

   ActionSelectCommand(CityMapScreen owner, Sprite2 item) {
      this.owner = owner;
      this.item = item;
   }

   /**
    * Offers the item's two prices for the selected unit; posY is the item id.
    */
   public final void run() {
      this.owner.showItemPrompt(this.item.posY);
   }
}
