package Nothing;

final class BoardAction implements Action {
   private final FarmScreen owner;
   private final DrawableItem def;

   BoardAction(FarmScreen owner, DrawableItem def) {
      this.owner = owner;
      this.def = def;
   }

   /**
    * Asks to buy the item definition (category 4, priced by findItemDef).
    */
   public final void run() {
      FarmScreen.confirmBuy(this.owner, this.def.spriteId, 4);
   }
}
