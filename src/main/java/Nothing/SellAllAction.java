/*
 * Sends a sell-all request for one item id, then refreshes the game so the result shows.
 */
package Nothing;

import Nothing.main.Game;

final class SellAllAction implements Action{
	private final short itemId;
	
    SellAllAction(FarmScreen farmScreen, short itemId){
        this.itemId = itemId;
    }
    
    public void run() {
    	ServerClient.getInstance().sellAll(itemId);
    	Game.refresh();
    }
}
