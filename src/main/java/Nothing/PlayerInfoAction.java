package Nothing;

final class PlayerInfoAction implements Action {
   private final Unit unit;

   PlayerInfoAction(Unit unit) {
      this.unit = unit;
   }

   /**
    * Shows the status of the unit that was bound when this action was created.
    */
   public final void run() {
      CityMapScreen.getInstance();
      CityMapScreen.showUnitStatus(this.unit);
   }
}
