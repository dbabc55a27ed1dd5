package Nothing;

final class UseOnAnimalAction implements Action {
   private final FarmScreen owner;
   private final DrawableItem def;
   private final Item item;

   UseOnAnimalAction(FarmScreen owner, DrawableItem def, Item item) {
      this.owner = owner;
      this.def = def;
      this.item = item;
   }

   /**
    * Walks to the selected animal to use the item on it (action type 4).
    */
   public final void run() {
      // kind comes from def and the id from item, so both must be set.
      FarmScreen.startFeeding(this.owner, this.def.kind, this.item.id);
   }
}
