package Nothing;

/**
 * Holds the chosen item until run; nothing is sent from here.
 */
final class SelectBuildingAction implements Action {
    private CityMapScreen screen;
    private final Item target;

    SelectBuildingAction(CityMapScreen screen, Item target) {
	this.screen = screen;
	this.target = target;
    }

    /**
     * Forwards the chosen item to the city map screen, which asks to confirm the purchase.
     */
    public final void run() {
	screen.confirmBuildingPurchase(target);
    }
}
