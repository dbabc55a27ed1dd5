package Nothing;

/**
 * Same request as ViewEventCommand, but with mode 2.
 */
final class ViewEventAltCommand implements Action {
    private final ItemDef sprite;

    ViewEventAltCommand(ItemDef sprite2) {
        this.sprite = sprite2;
    }

    public final void run() {
        ServerCommands.getInstance().sendShortByte(sprite.itemId, 2);
    }
}
