package Nothing;

final class SelectNextUnitAction implements Action {
    /**
     * The argument is ignored; run only moves the level selection to the next unit.
     */
    SelectNextUnitAction(LevelWorld levelWorld) {
    }

    public final void run() {
        // Static call: acts on the shared level state, not on a given world.
        LevelWorld.selectNextUnit();
    }
}
