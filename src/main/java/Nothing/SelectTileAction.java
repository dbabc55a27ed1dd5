package Nothing;

final class SelectTileAction implements Action {
   private final MapEditScreen editor;
   private final int tileIndex;

   SelectTileAction(MapEditScreen editor, int tileIndex) {
      this.editor = editor;
      this.tileIndex = tileIndex;
   }

   /**
    * The cursor goes back to the last painted cell, if any. A tile at or above the solid
    * threshold paints solid cells (edit mode 0); a lower one paints free cells (mode 1).
    */
   public final void run() {
      // An undo X of -1 means no cell has been painted yet, so the cursor stays.
      if (MapEditScreen.getUndoX(this.editor) != -1) {
         MapEditScreen.setCursorX(this.editor, MapEditScreen.getUndoX(this.editor));
         MapEditScreen.setCursorY(this.editor, MapEditScreen.getUndoY(this.editor));
      }
      MapEditScreen.setSelectedType(this.editor, this.tileIndex);
      // The mode follows the type just stored, read back from the editor.
      MapEditScreen.setEditMode(this.editor, MapEditScreen.getSelectedType(this.editor) >= MapEditScreen.getSolidThreshold() ? 0 : 1);
   }
}
