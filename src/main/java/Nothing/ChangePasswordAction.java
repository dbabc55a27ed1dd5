/*
 * Submits a change-password form, sending the first two fields' texts to the server and then
 * clearing the active dialog, but only when CityMapScreen.validateNames accepts the fields.
 */
package Nothing;

import Nothing.main.Game;

final class ChangePasswordAction implements Action {
    private CityMapScreen manager;
    private final TextInput[] fields;

    ChangePasswordAction(CityMapScreen manager, TextInput[] fields) {
        this.manager = manager;
        this.fields = fields;
    }

    public final void run() {
        // The password is changed only after validation; validateNames reads all three fields.
        if (CityMapScreen.validateNames(this.fields)) {
            RequestSender.getInstance().changePassword(this.fields[0].getText(), this.fields[1].getText());
            Game.flushInput();
            FormDialog.getInstance();
            // When validation fails none of this runs, so the form stays up with its text for
            // correction.
            Game.activeDialog = null;
        }
    }
}
