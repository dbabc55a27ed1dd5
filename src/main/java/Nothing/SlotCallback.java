package Nothing;

final class SlotCallback implements Action{
	private final int slot;
	
    SlotCallback(FarmScreen farmScreen, int slot) {
        this.slot = slot;
    }
    
    /**
     * farmId is read when run, not when this callback was built.
     */
    public void run() {
		ServerClient.getInstance().harvest(
            FarmScreen.farmId, 
            slot
		);
	}
}
