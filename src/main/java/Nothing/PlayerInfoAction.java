package Nothing;

final class PlayerInfoAction implements Action {
   private final Unit player;

   /**
    * The unit is fixed here and is not looked up again when run.
    */
   PlayerInfoAction(Unit player) {
      this.player = player;
   }

   /**
    * Shows the status of the player that was bound when this action was created.
    */
   public final void run() {
      CityMapScreen.getInstance();
      CityMapScreen.showUnitStatus(this.player);
   }
}
