/*
 * Picks the gift's reward-list entry (its scrollLimit) for the selected unit; the screen argument
 * is not kept.
 */
package Nothing;

final class SendGiftAction implements Action {
	private final ScrollingText gift;

	SendGiftAction(final ScrollMenuScreen screen, final ScrollingText gift) {
		this.gift = gift;
	}

	public final void run() {
		// Sent as -1 when no unit is selected.
		int unitId = -1;
		if (CityMapScreen.selectedUnit != null) {
			unitId = CityMapScreen.selectedUnit.id;
		}
		RequestSender.getInstance().sendZoneUpdate(this.gift.scrollLimit, unitId);
	}
}
