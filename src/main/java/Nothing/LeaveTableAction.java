/*
 * Leaves the battle table: it resets the menu state and screen, sends packet 15, reselects the
 * current room and recenters the camera. An error from beginPacket is ignored and flush still
 * runs. With maxUnits of 2 an empty error message is shown.
 */
package Nothing;

import Nothing.main.Game;

import java.io.IOException;

final class LeaveTableAction implements Action
{
    private BattleScreen screen;

    LeaveTableAction(final BattleScreen screen)
    {

        this.screen = screen;

    }

    public final void run()
    {

        Game.menuState = 0;
        this.screen.reset();
        final GameConnection instance = GameConnection.getInstance();
        try
        {
            instance.beginPacket((byte) 15);
        }
        catch (IOException ex)
        {}
        instance.flush();
        GameConnection.getInstance().sendRoomSelect(BattleScreen.roomNumber);
        if (BattleScreen.maxUnits == 2)
        {
            this.screen.showError("");
        }
        BattleScreen.centerCamera();
        Game.refreshScreen();

    }
}
