package Nothing;

/**
 * Running this undoes the battle scene's last move.
 */
final class CloseAction implements Action {

    @Override
     public final void run() {
         battleScene.undoLastMove();
    }

     CloseAction(BattleScene breakscreen) {
         battleScene = breakscreen;
    }

    private BattleScene battleScene;
}
