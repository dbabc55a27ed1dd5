/*
 * Action that, when run, sends a kick request carrying the unit's id; the screen argument is not
 * kept.
 */
package Nothing;

final class KickAction implements Action
{

    private final Unit player;

    KickAction(final BattleScreen screen, final Unit player)
    {

        this.player = player;

    }

    public final void run()
    {

        GameConnection.getInstance().sendKick(this.player.id);

    }
}
