package Nothing;

/**
 * Sends the stored item to the server's craft call with code 1, where OpenItemAction uses 2.
 */
final class BuyItemAction implements Action {
   private final UnitData item;

   BuyItemAction(FarmScreen screen, UnitData item) {
      this.item = item;
   }

   public final void run() {
      ServerClient.getInstance().sendCraft(this.item, 1);
   }
}
