package Nothing;

import Nothing.main.Game;

import java.io.IOException;

final class LeaveTableAction implements Action
{
    private BattleScreen owner;

    LeaveTableAction(final BattleScreen battleScreen)
    {

        this.owner = battleScreen;

    }

    public final void run()
    {

        Game.menuState = 0;
        this.owner.reset();
        final GameConnection instance = GameConnection.getInstance();
        try
        {
            instance.beginPacket((byte) 15);
        }
        catch (IOException ex)
        {}
        instance.flush();
        GameConnection.getInstance().sendSelect(BattleScreen.roomNumber);
        if (BattleScreen.maxUnits == 2)
        {
            this.owner.showError("");
        }
        BattleScreen.centerCamera();
        Game.refreshScreen();

    }
}
