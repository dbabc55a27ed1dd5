package Nothing;

final class BuyGoodsAction implements Action {
   private final FarmScreen owner;
   private final DrawableItem def;

   BuyGoodsAction(FarmScreen owner, DrawableItem def) {
      this.owner = owner;
      this.def = def;
   }

   /**
    * Asks to buy the item definition (category 4, priced by findItemDef).
    */
   public final void run() {
      // Passes a sprite id where BuySeedAction passes a list index; the category tells them apart.
      FarmScreen.confirmBuy(this.owner, this.def.spriteId, 4);
   }
}
