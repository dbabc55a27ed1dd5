/*
 * Handles commands of a text entry form: OK with non-empty text sends it through
 * RequestSender.open with type 2, and then, as for any other command, the game canvas is shown
 * again in full-screen mode.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

 final class TextInputListener implements CommandListener {

    private final Command okCommand;
    private final TextField inputField;

    TextInputListener(MapScreen screen, Command okCommand, TextField inputField) {

       this.okCommand = okCommand;
       this.inputField = inputField;
    }

    public final void commandAction(Command command, Displayable displayable) {

       if (command == this.okCommand) {
          // An empty OK returns early and leaves the form on screen.
          if (this.inputField.getString().equals("")) {
             return;
          }

          RequestSender.getInstance().open((byte)2, this.inputField.getString());
       }

       ((Canvas) Game.canvas).setFullScreenMode(true);
       Display.getDisplay(GameMidlet.midlet).setCurrent(Game.canvas);
    }
 }
