/*
 * Saves the owner's cursor position as its undo point, then confirms placing the chosen template
 * with the given query on that screen.
 */
package Nothing;

final class ChooseFurnitureAction  implements Action{

	private MapEditScreen owner;
	private final int templateIndex;
	private final String query;
	
    ChooseFurnitureAction(MapEditScreen owner, int templateIndex, String query){
    	this.owner = owner;	
        this.templateIndex = templateIndex;
        this.query = query;
    }
    
    /**
     * Undo coordinates are read before confirmPlacement runs, so they hold the cursor as it was
     * before the placement.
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
			templateIndex,
			query
		);
    }
}
