/*
 * Popup action that sends the player's own id with sendIntCommand, then closes the popup.
 */
package Nothing;

import Nothing.main.GameMidlet;

final class GoHomeAction implements Action
{
  
  GoHomeAction(MapEditScreen mapEditScreen)
  {
  }

  public final void run()
  {
    ServerCommands.getInstance().sendIntCommand(GameMidlet.player.id);
    Nothing.main.Game.closePopup();
  }
}
