package Nothing;

final class SelectItemAction implements Action {
   private FarmScreen owner;
   private final Item source;

   SelectItemAction(FarmScreen owner, Item source) {
      this.owner = owner;
      this.source = source;
   }

   /**
    * Plants from the menu using the id of the item bound at construction.
    */
   public final void run() {
      FarmScreen.plantFromMenu(this.owner, this.source.id);
   }
}
