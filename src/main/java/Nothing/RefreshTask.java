package Nothing;

/**
 * Action that reopens the owner's item picker when run.
 */
final class RefreshTask implements Action {
   private MapEditScreen owner;

   RefreshTask(MapEditScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.openItemPicker();
   }
}
