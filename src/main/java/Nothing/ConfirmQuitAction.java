/*
 * Asks for confirmation to leave the world, only when the given unit is the local player. For any
 * other unit, run does nothing.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

final class ConfirmQuitAction implements Action {


     public final void run() {
         if(unit.id == GameMidlet.player.id) {
                 Game.showConfirm(Strings.exitQuestion, new LeaveWorldCommand(this));
         }
    }

     ConfirmQuitAction(Unit npc) {
         unit = npc;
    }

    private final Unit unit;
}
