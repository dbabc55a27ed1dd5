package Nothing;

final class SwapCallback  implements Action{

	private DropOwner owner;
	private final int slot;
	private final String label;
	
    SwapCallback(DropOwner owner, int slot, String label){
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
			owner.editor,
			MapEditScreen.getCursorX(
				owner.editor
			)
		);
    	MapEditScreen
    	.setUndoY(
			owner.editor, 
			MapEditScreen.getCursorY(
				owner.editor
			)
		);
    	MapEditScreen
    	.confirmPlacement(
			owner.editor,
			slot,
			label
		);
    }
}
