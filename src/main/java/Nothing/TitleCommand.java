package Nothing;

final class TitleCommand implements Action {

   TitleCommand(CityMapScreen screen) {
   }

   /**
    * The centre soft key of the world (and the idle key of the house editor) opens the chat screen.
    */
   public final void run() {
      CityMapScreen.openCityDialog();
   }
}
