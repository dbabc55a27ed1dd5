/*
 * Checks the two login fields, then saves the host, username and password through RequestSender.
 * It then runs the menu's left command and closes the menu. An empty username is reported first,
 * and the password is checked only after that. Any error leaves the menu open.
 */
package Nothing;

import Nothing.main.Game;

final class SaveLoginCommand implements Action {
    private TransferMenu menu;

    private final String host;
    private final TextInput[] fields;

    SaveLoginCommand(TransferMenu loginScreen, String serverIp, TextInput[] inputs) {
        this.menu = loginScreen;
        this.host = serverIp;
        this.fields = inputs;
    }

    public final void run() {
        String username = fields[0].getText();
        String password = fields[1].getText();
        String ip = this.host;
        TransferMenu screen = this.menu;
        if (username.equals("")) {
            Game.showError(Strings.serialErrors[0]);
            return;
        }
        if (password.equals("")) {
            Game.showError(Strings.serialErrors[1]);
        } else {
            RequestSender.getInstance().saveLogin(ip, username, password);
            screen.onCommand(screen.leftCommand.index);
            Game.closeMenu();
        }
    }
}
