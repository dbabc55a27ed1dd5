package Nothing;

final class BuyWithCoinsCommand implements Action {
    private final ItemDef sprite;

    BuyWithCoinsCommand(ItemDef sprite) {
        this.sprite = sprite;
    }

    /**
     * Sends sprite.itemId with request mode 1 (pay in coins). BuyWithGoldCommand sends mode 2.
     */
    public final void run() {
        // Nothing here checks the coin balance before sending.
        ServerCommands.getInstance().sendShortByte(sprite.itemId, 1);
    }
}
