package Nothing;

/**
 * Running this undoes the fishing scene's last move.
 */
final class UndoMoveAction implements Action {

    @Override
     public final void run() {
         fishingScene.undoLastMove();
    }

     UndoMoveAction(FishingScene scene) {
         fishingScene = scene;
    }

    /**
     * Set only in the constructor and never changed in this class.
     */
    private FishingScene fishingScene;
}
