package Nothing;

/**
 * Each instance is bound to one owner name, so running it again repeats the same search.
 */
final class FilterAction implements Action {
   private final MapEditScreen editor;
   private final String ownerName;

   FilterAction(MapEditScreen editor, String ownerName) {
      this.editor = editor;
      this.ownerName = ownerName;
   }

   /**
    * Lists the entries whose label holds the owner's name, the prefix the owner menu groups by.
    */
   public final void run() {
      // the piece bought goes where the player stands: the cursor takes the player's cell
      MapEditScreen.callRefreshFromPlayer(this.editor);
      MapEditScreen.applySearch(this.editor, this.ownerName);
   }
}
