package Nothing;

import Nothing.main.Game;

final class SellItemAction implements Action{
	private final short itemId;
	
    SellItemAction(FarmScreen farmScreen, short itemId){
        this.itemId = itemId;
    }
    
    /**
     * The refresh follows the request on every run.
     */
    public void run() {
    	ServerClient.getInstance().sellAll(itemId);
    	Game.refresh();
    }
}
