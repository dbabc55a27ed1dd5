package Nothing;

final class ReturnToMainAction implements Action {
    /**
     * The dialog argument is not stored; run only returns to main.
     */
    ReturnToMainAction(MessageDialog dialog) {
    }

    public final void run() {
        Nothing.main.Game.returnToMain();
    }
}
