package Nothing;

final class SellFurnitureAction implements Action
{
  private final WorldObject item;

  /**
   * Only the object is kept; the editor screen argument is dropped.
   */
  SellFurnitureAction(MapEditScreen mapEditScreen, WorldObject inventoryItem)
  {
    item = inventoryItem;
  }

  /**
   * Sends the use request, then closes the popup.
   */
  public final void run()
  {
	  ServerCommands.getInstance().sendSellFurniture(item);
    Nothing.main.Game.closePopup();
  }
}
