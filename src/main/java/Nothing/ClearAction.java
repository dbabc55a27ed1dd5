package Nothing;

final class ClearAction implements Action {
    /**
     * The argument is ignored; run only clears the level selection.
     */
    ClearAction(LevelWorld levelWorld) {
    }

    public final void run() {
        LevelWorld.clearSelection();
    }
}
