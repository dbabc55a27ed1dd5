package Nothing;

import Nothing.main.Game;

final class SellItemAction implements Action{
	private final short typeId;
	
    SellItemAction(FarmScreen farmScreen, short typeId){
        this.typeId = typeId;
    }
    
    /**
     * The refresh follows the request on every run.
     */
    public void run() {
    	ServerClient.getInstance().sendSelect(typeId);
    	Game.refresh();
    }
}
