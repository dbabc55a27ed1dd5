package Nothing;

final class ApplyItemAction implements Action
{
  private final WorldObject item;

  ApplyItemAction(MapEditScreen mapEditScreen, WorldObject inventoryItem)
  {
    item = inventoryItem;
  }

  /**
   * Resets the connection before the use request is sent, then closes the popup.
   */
  public final void run()
  {
	  GameConnection.reset();
	  ServerCommands.getInstance().useItem(item);
    Nothing.main.GameCanvas.closePopup();
  }
}
