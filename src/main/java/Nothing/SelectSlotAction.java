package Nothing;

/**
 * Sets a target from the source item's id: kind 2 goes to CoopAnimal.targetIndex, any other kind
 * to FarmerSprite.targetSlot.
 */
final class SelectSlotAction implements Action {
   private final byte kind;
   private final Item source;

   SelectSlotAction(FarmScreen screen, byte kind, Item source) {
      this.kind = kind;
      this.source = source;
   }

   public final void run() {
      if(this.kind == 2) {
         CoopAnimal.targetIndex = this.source.id;
      } else {
         FarmerSprite.targetSlot = this.source.id;
      }

   }
}
