/*
 * Calls closeScreen. Then on level 10 it sends a move to 9, and on any other level it reopens the
 * item picker menu.
 */
package Nothing;

final class ExitAction implements Action {
    ExitAction(LevelWorld levelWorld) {
    }

    public final void run() {
        Nothing.main.Game.closeScreen();
        if (LevelWorld.level == 10) {
            PacketSender.getInstance().sendMove(9, -1);
        } else {
            ItemPickerScreen.getInstance();
            ItemPickerScreen.showMenu();
        }
    }
}
