/*
 * Action that sends a player count of two plus the stored offset; offset 1 sends 3.
 */
package Nothing;

final class PlayerCountAction implements Action
{

    private final int offset;

    PlayerCountAction(final BattleScreen screen, final int offset)
    {

        this.offset = offset;

    }

    public final void run()
    {

        GameConnection.getInstance().sendPlayerCount(2 + this.offset);

    }
}
