/*
 * Asks the shared server client to harvest one plot of the farm identified by FarmScreen.farmId.
 */
package Nothing;

final class HarvestPlotAction implements Action{
	private final int plotIndex;
	
    HarvestPlotAction(FarmScreen farmScreen, int plotIndex) {
        this.plotIndex = plotIndex;
    }
    
    public void run() {
		ServerClient.getInstance().harvest(
            FarmScreen.farmId, 
            plotIndex
		);
	}
}
