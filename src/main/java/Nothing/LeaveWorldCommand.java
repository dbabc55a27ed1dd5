package Nothing;

import Nothing.main.Game;

final class LeaveWorldCommand implements Action {
    LeaveWorldCommand(ConfirmQuitAction confirmQuitAction) {
    }

    /**
     * Resets the RequestSender state to 0 before closing the menu.
     */
    public final void run() {
        RequestSender.getInstance().setState(0);
        Game.closeMenu();
    }
}
