package Nothing;

final class DropCallback implements Action{
	private final Walker item;
    
    DropCallback(MapEditScreen mapEditScreen, Walker item){
        this.item = item;
    }
    
    /**
     * Sends only the item's ownerId with the drop request.
     */
    public void run() {
    	//아이템 버리기
    	ServerCommands.getInstance()
    	.sendIntRequest(
			item.id
		);
    }
}
