package Nothing;

/**
 * Holds only the item id and quantity; the other constructor arguments are not kept.
 */
final class BuyWithGemsAction implements Action {
   private final int itemId;
   private final int quantity;

   BuyWithGemsAction(FarmScreen screen, int itemId, int quantity, int unitPrice) {
      this.itemId = itemId;
      this.quantity = quantity;
   }

   /**
    * Buys quantity items paid in the premium currency (stats[2]); the answer (62) carries the new
    * balance under the same stat index.
    * The server checks the balance.
    */
   public final void run() {
      // The id is sent as a short, so only its low 16 bits reach the request.
      ServerClient.getInstance().buyItem((short) this.itemId, (byte) 2, this.quantity);
   }
}
