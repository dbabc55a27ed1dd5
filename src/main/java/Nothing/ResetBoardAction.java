package Nothing;

/**
 * Cancels the editor's current selection, sets both its undo coordinates to -1, then refreshes the
 * screen.
 */
final class ResetBoardAction implements Action {
   private MapEditScreen editor;

   ResetBoardAction(MapEditScreen editor) {
      this.editor = editor;
   }

   public final void run() {
      MapEditScreen.callCancelSelection(this.editor);
      MapEditScreen.setUndoY(this.editor, -1);
      MapEditScreen.setUndoX(this.editor, -1);
      Nothing.main.Game.refreshScreen();
   }
}
