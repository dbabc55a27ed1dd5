package Nothing;

final class ViewEventCommand implements Action {
    private final ItemDef sprite;

    ViewEventCommand(ItemDef sprite2) {
        this.sprite = sprite2;
    }

    /**
     * Sends sprite.itemId with request mode 1. The alternate command sends mode 2.
     */
    public final void run() {
        ServerCommands.getInstance().sendShortByte(sprite.itemId, 1);
    }
}
