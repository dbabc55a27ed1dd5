package Nothing;

final class SelectBlockAction implements Action {
   private final Unit unit;

   SelectBlockAction(Unit unit) {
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
