package Nothing;

/**
 * Menu action that asks to sell the chosen item's spriteId on the owning farm screen.
 */
final class ConfirmSellPendingAction implements Action {

	private FarmScreen owner;
	private final DrawableItem event;

        ConfirmSellPendingAction(FarmScreen owner, DrawableItem event) {
		this.owner = owner;
		this.event = event;
	}

        public final void run() {
		FarmScreen.confirmSell(owner, event.spriteId);
	}
}
