package Nothing;

final class ConfirmSellStockAction implements Action {
   private FarmScreen owner;
   private final Item source;

   ConfirmSellStockAction(FarmScreen owner, Item source) {
      this.owner = owner;
      // The item is kept by reference, so its id is read only when run.
      this.source = source;
   }

   /**
    * Asks to sell the item bound at construction, by its id.
    */
   public final void run() {
      FarmScreen.confirmSell(this.owner, this.source.id);
   }
}
