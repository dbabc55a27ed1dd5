package Nothing;

final class FeedAnimalAction implements Action {
   private final FarmScreen owner;
   private final Item item;
   private final UnitData animal;

   /**
    * Stores references only; nothing is queued until run is called.
    */
   FeedAnimalAction(FarmScreen owner, Item item, UnitData animal) {
      this.owner = owner;
      this.item = item;
      this.animal = animal;
   }

   /**
    * Throws the feed toward the animal: rarity 4 animals use queue 1, the others queue 0.
    */
   public final void run() {
      this.owner.addToQueue(this.item, this.animal.rarity == 4 ? 1 : 0);
   }
}
