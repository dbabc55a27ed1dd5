package Nothing;

final class HarvestPlotAction implements Action{
	private final int slot;
	
    HarvestPlotAction(FarmScreen farmScreen, int slot) {
        this.slot = slot;
    }
    
    /**
     * farmId is read when run, not when this callback was built.
     */
    public void run() {
		ServerClient.getInstance().sendAssign(
            FarmScreen.farmId, 
            slot
		);
	}
}
