package Nothing;

final class ConfirmTargetCommand implements Action {
   private final int id;

   ConfirmTargetCommand(CityMapScreen screen, int id) {
      // Only the id is kept, and the screen argument is dropped.
      this.id = id;
   }

   /**
    * Answers the type 0 target prompt (-68) with the same type and the unit's id.
    */
   public final void run() {
      PacketSender.getInstance().sendValue(0, this.id);
   }
}
