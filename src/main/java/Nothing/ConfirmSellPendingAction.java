package Nothing;

/**
 * Menu action that asks to sell the chosen item's spriteId on the owning farm screen.
 */
final class ConfirmSellPendingAction implements Action {

	private FarmScreen owner;
	private final DrawableItem definition;

        ConfirmSellPendingAction(FarmScreen owner, DrawableItem definition) {
		this.owner = owner;
		this.definition = definition;
	}

        public final void run() {
		// Passes the definition's spriteId, not an item id, as the thing to sell.
		FarmScreen.confirmSell(owner, definition.spriteId);
	}
}
