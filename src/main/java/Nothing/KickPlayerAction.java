package Nothing;

final class KickPlayerAction implements Action{
	private final Walker player;
    
    /**
     * The map edit screen is not kept. Only the walker is stored for the request.
     */
    KickPlayerAction(MapEditScreen mapEditScreen, Walker player){
        this.player = player;
    }
    
    /**
     * Sends only the player's id with the kick request.
     */
    public void run() {
    	ServerCommands.getInstance()
    	.sendIntRequest(
			player.id
		);
    }
}
