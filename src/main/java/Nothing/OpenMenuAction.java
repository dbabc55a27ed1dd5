/*
 * Action that opens the scroll menu with the upgrade store and change password entries, command
 * ids 14 and 15.
 */
package Nothing;

import java.util.Vector;

final class OpenMenuAction implements Action
{
  
  OpenMenuAction(MapEditScreen mapEditScreen)
  {
  }

  public final void run()
  {
    Vector menuItems = new Vector();
    menuItems.addElement(new MenuEntry(Strings.upgradeStore, 14));
    menuItems.addElement(new MenuEntry(Strings.changePassword, 15));
	  Nothing.main.Game.scrollMenu.show(menuItems, 0);
  }
}
