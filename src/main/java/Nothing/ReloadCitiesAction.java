package Nothing;

/**
 * Reloads the city list on the city selection screen when run.
 */
final class ReloadCitiesAction implements Action {
   ReloadCitiesAction(Flags flags) {
   }

   public final void run() {
      CitySelectScreen.getInstance().loadCityList();
   }
}
