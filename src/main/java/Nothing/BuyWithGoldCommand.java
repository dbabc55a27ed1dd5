package Nothing;

/**
 * Same request as BuyWithCoinsCommand, but with mode 2 (pay in gold).
 */
final class BuyWithGoldCommand implements Action {
    private final ItemDef sprite;

    BuyWithGoldCommand(ItemDef sprite) {
        this.sprite = sprite;
    }

    public final void run() {
        // Each run sends one request with the item id and mode 2.
        ServerCommands.getInstance().sendShortByte(sprite.itemId, 2);
    }
}
