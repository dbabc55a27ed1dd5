package Nothing;

final class ActionCallback implements Action {
    private CityMapScreen screen;
    private final Item target;

    ActionCallback(CityMapScreen screen, Item target) {
	this.screen = screen;
	this.target = target;
    }

    /**
     * Forwards the chosen item to the city map screen's plan selection.
     */
    public final void run() {
	screen.onPlanSelected(target);
    }
}
