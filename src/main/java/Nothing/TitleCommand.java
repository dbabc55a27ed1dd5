package Nothing;

final class TitleCommand implements Action {

   /**
    * The screen argument is not kept; run checks the city map singleton instead.
    */
   TitleCommand(CityMapScreen screen) {
   }

   /**
    * The centre soft key of the world opens the slot menu (poses, faces, the selected player's
    * menu, own info, friends, chat); as the idle key of the house editor it opens the chat screen.
    */
   public final void run() {
      if (Nothing.main.Game.currentScreen == CityMapScreen.getInstance()) {
         new MenuToggleCommand(null).run();
         return;
      }
      CityMapScreen.openCityDialog();
   }
}
