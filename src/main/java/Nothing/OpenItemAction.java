package Nothing;

/**
 * Sends the stored item to the server's craft call with code 2, where BuyItemAction uses 1.
 */
final class OpenItemAction implements Action {
   private final UnitData item;

   OpenItemAction(FarmScreen screen, UnitData item) {
      this.item = item;
   }

   public final void run() {
      ServerClient.getInstance().sendCraft(this.item, 2);
   }
}
