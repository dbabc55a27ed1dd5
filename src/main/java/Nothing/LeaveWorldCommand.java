package Nothing;

import Nothing.main.Game;

final class LeaveWorldCommand implements Action {
    LeaveWorldCommand(ConfirmQuitAction confirmQuitAction) {
    }

    /**
     * Resets the ItemManager state to 0 before closing the menu.
     */
    public final void run() {
        ItemManager.getInstance().setState(0);
        Game.closeMenu();
    }
}
