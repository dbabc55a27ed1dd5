package Nothing;

final class LoadSlotAction implements Action
{
  
  LoadSlotAction(MapEditScreen mapEditScreen)
  {
  }

  /**
   * Targets the friend selected in the friend list, then closes the popup.
   */
  public final void run()
  {
    Creature unit = (Unit)FriendListScreen.friends.elementAt(FriendListScreen.getInstance().selectedIndex);
    ServerCommands.getInstance().selectTarget(unit.index);
    Nothing.main.GameCanvas.closePopup();
  }
}
