package Nothing;

final class CloseMenuCommand implements Action {

   /**
    * The screen argument is not kept, since the action needs no state.
    */
   CloseMenuCommand(CityMapScreen screen) {
   }

   /**
    * The popup menu hides itself before it runs an entry's action, so closing needs nothing more.
    */
   public final void run() {
   }
}
