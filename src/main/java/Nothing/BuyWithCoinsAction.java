package Nothing;

final class BuyWithCoinsAction implements Action {
   private final int itemId;
   private final int quantity;

   /**
    * The screen and unitPrice are not kept, and the price is never sent.
    */
   BuyWithCoinsAction(FarmScreen screen, int itemId, int quantity, int unitPrice) {
      this.itemId = itemId;
      this.quantity = quantity;
   }

   /**
    * Buys quantity items paid in coins (farm account, stats[1]); the answer (62) carries the new
    * balance under the same stat index.
    * The server checks the balance.
    */
   public final void run() {
      // The id is narrowed to a short, so ids above 32767 wrap.
      ServerClient.getInstance().buyItem((short) this.itemId, (byte) 1, this.quantity);
   }
}
