package Nothing;

final class ConfirmAction2 implements Action {
   private final int column;
   private final int row;
   private final int layer;

   ConfirmAction2(ShowTextAction owner, int column, int row, int layer) {
      this.column = column;
      this.row = row;
      this.layer = layer;
   }

   /**
    * Sends a harvest for the given column, row and layer, then redraws.
    */
   public final void run() {
      PacketSender.getInstance().sendHarvest(this.column, this.row, this.layer);
      Nothing.main.Game.refresh();
   }
}
