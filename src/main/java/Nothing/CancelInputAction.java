package Nothing;

/**
 * Holds no state, so every instance does the same.
 */
final class CancelInputAction implements Action {
    /**
     * The dialog argument is not stored; run closes the dialog that is up.
     */
    CancelInputAction(MessageDialog dialog) {
    }

    public final void run() {
        Nothing.main.Game.closeDialogOrGoBack();
    }
}
