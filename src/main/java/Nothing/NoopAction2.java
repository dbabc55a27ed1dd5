package Nothing;

final class NoopAction2 implements Action {
    /**
     * Action that does nothing; the argument is ignored too.
     */
    NoopAction2(LevelWorld levelWorld) {
    }

    public final void run() {
    }
}
