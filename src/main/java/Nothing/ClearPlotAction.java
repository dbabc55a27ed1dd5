/*
 * When run, passes its farm screen and plot to FarmScreen.clearPlot.
 */
package Nothing;

final class ClearPlotAction implements Action {
	private FarmScreen owner;
	private final GrowingPlot item;

	public final void run() {
		FarmScreen.clearPlot(owner, item);
	}

	ClearPlotAction(FarmScreen owner, GrowingPlot item) {
		this.owner = owner;
		this.item = item;
	}
}
