package Nothing;

/**
 * Action for one entry of the options menu. The unit, slot and option are fixed when it is built.
 */
final class OptionSelectCommand implements Action {
   private final int unitId;
   private final int slot;
   private final int option;

   OptionSelectCommand(CityMapScreen screen, int unitId, int slot, int option) {
      this.unitId = unitId;
      this.slot = slot;
      this.option = option;
   }

   /**
    * Answers the options menu (-77) with the unit, its slot and the chosen option's index.
    */
   public final void run() {
      PacketSender.getInstance().sendOptionChoice(this.unitId, this.slot, this.option);
   }
}
