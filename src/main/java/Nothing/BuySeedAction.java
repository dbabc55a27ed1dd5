package Nothing;

final class BuySeedAction implements Action {
   private final FarmScreen owner;
   /**
    * Index into the tree infos, fixed when the menu entry is built.
    */
   private final int index;

   BuySeedAction(FarmScreen owner, int index) {
      this.owner = owner;
      this.index = index;
   }

   /**
    * Asks to buy the seed at this index of the tree infos (category 0).
    */
   public final void run() {
      FarmScreen.confirmBuy(this.owner, this.index, 0);
   }
}
