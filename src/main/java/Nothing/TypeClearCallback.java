package Nothing;

import Nothing.main.Game;

final class TypeClearCallback implements Action{
	private final short typeId;
	
    TypeClearCallback(FarmScreen farmScreen, short typeId){
        this.typeId = typeId;
    }
    
    /**
     * The refresh follows the request on every run.
     */
    public void run() {
    	ServerClient.getInstance().sellAll(typeId);
    	Game.refresh();
    }
}
