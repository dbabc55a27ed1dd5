package Nothing;

/**
 * Running this undoes the battle scene's last move.
 */
final class UndoMoveAction implements Action {

    @Override
     public final void run() {
         battleScene.undoLastMove();
    }

     UndoMoveAction(BattleScene scene) {
         battleScene = scene;
    }

    private BattleScene battleScene;
}
