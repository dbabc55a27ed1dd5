/*
 * Shows the main screen if the server connection is up, otherwise a failure message followed by a
 * reset. Either way it then opens request 4 with the stored message.
 */
package Nothing;

final class LoginAction implements Action {
   private final String message;

   LoginAction(MainMenuScreen builder, String message) {
      this.message = message;
   }

   public final void run() {
      if(!ServerConnection.getInstance().connected) {
         Nothing.main.Game.showMessage(Strings.connectionFailed);
         Nothing.main.Game.reset();
      } else {
         Nothing.main.Game.showMain();
      }

      RequestSender.getInstance().open((byte)4, this.message);
   }
}
