package Nothing;

import Nothing.main.GameManager;
import Nothing.main.GameMidlet;

final class ConfirmQuitAction implements Action {


     public final void run() {
         // Only the local player's own unit gets the leave prompt; for any other unit nothing
         // happens.
         if(unit.id == GameMidlet.player.id) {
                 GameManager.showConfirm(Texts.leavePrompt, new LeaveWorldCommand(this));
         }
    }

     ConfirmQuitAction(Unit npc) {
         unit = npc;
    }

    private final Unit unit;
}
