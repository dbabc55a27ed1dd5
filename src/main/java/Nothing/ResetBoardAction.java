package Nothing;

final class ResetBoardAction implements Action {
   private MapEditScreen board;

   ResetBoardAction(MapEditScreen board) {
      this.board = board;
   }

   /**
    * Cancels the selection and sets both undo coordinates to -1 before redrawing.
    */
   public final void run() {
      MapEditScreen.callCancelSelection(this.board);
      MapEditScreen.setUndoY(this.board, -1);
      MapEditScreen.setUndoX(this.board, -1);
      Nothing.main.Game.refreshScreen();
   }
}
