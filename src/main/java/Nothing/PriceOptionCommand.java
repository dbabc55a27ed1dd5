package Nothing;

final class PriceOptionCommand implements Action {
   private final int index;
   private final byte[] codes;

   /**
    * The codes array is kept as passed in, not copied.
    */
   PriceOptionCommand(CityMapScreen screen, int index, byte[] codes) {
      this.index = index;
      this.codes = codes;
   }

   /**
    * Index 0 sends the attack-ready command (101) and ignores codes[0]; any other index sends its
    * code (102 announces a challenge) to the selected unit.
    */
   public final void run() {
      if (this.index == 0) {
         CityMapScreen.onAttackReady();
         return;
      }
      // Needs codes.length > index, or the array access throws.
      CityMapScreen.sendCommand(this.codes[this.index]);
   }
}
