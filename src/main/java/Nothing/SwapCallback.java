package Nothing;

final class SwapCallback  implements Action{

	private MapEditScreen owner;
	private final int slot;
	private final String label;
	
    SwapCallback(MapEditScreen owner, int slot, String label){
    	this.owner = owner;	
        this.slot = slot;
        this.label = label;
    }
    
    /**
     * The cursor is stored as the undo position before placement is confirmed, so undo returns to
     * where placement started.
     */
    public void run() {
    	MapEditScreen
    	.setUndoX(
			owner,
			MapEditScreen.getCursorX(
				owner
			)
		);
    	MapEditScreen
    	.setUndoY(
			owner, 
			MapEditScreen.getCursorY(
				owner
			)
		);
    	MapEditScreen
    	.confirmPlacement(
			owner,
			slot,
			label
		);
    }
}
