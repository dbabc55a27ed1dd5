/*
 * Action that sends the id of the friend selected in the friend list with sendIntCommand, then
 * closes the popup.
 */
package Nothing;

final class VisitFriendAction implements Action
{
  
  VisitFriendAction(MapEditScreen mapEditScreen)
  {
  }

  public final void run()
  {
    Walker unit = (Unit)FriendListScreen.friends.elementAt(FriendListScreen.getInstance().selectedIndex);
    ServerCommands.getInstance().sendIntCommand(unit.id);
    Nothing.main.Game.closePopup();
  }
}
