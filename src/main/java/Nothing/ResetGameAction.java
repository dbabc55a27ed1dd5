/*
 * Ends a session: sets game state 8, drops the message handler, closes the server connection,
 * shows the main menu and stops audio.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

final class ResetGameAction implements Action
 {
  ResetGameAction(Flags flags)
  {
  }

  public final void run()
  {
   GameMidlet.gameState = 8;
   MainMessageHandler.getInstance().currentHandler = null;
   ServerConnection.getInstance().close();
   MainMenuScreen.getInstance().show();
   Audio.player.enabled = false;
   Audio.player.stopAll();
   FarmAvatarData.clearPending();
  }
 }
