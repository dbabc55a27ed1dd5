package Nothing;

/**
 * Keeps the screen and the item, so the throw is queued only when the entry is chosen.
 */
final class ThrowFeedAction implements Action {
   private final FarmScreen owner;
   private final Item item;

   ThrowFeedAction(FarmScreen owner, Item item) {
      this.owner = owner;
      this.item = item;
   }

   /**
    * Throws the feed item; the menu lists only kind 4 and 101 feed, which use queue 1.
    */
   public final void run() {
      this.owner.addToQueue(this.item, 1);
   }
}
