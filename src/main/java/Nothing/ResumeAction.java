/*
 * Calls closeScreen, then reopens the item picker menu.
 */
package Nothing;

final class ResumeAction implements Action {
    ResumeAction(LevelWorld levelWorld) {
    }

    public final void run() {
        Nothing.main.Game.closeScreen();
        ItemPickerScreen.getInstance();
        ItemPickerScreen.showMenu();
    }
}
