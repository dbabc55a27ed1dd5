package Nothing;

final class KickAction implements Action
{

    private final Unit target;

    KickAction(final BattleScreen screen, final Unit unit)
    {

        this.target = unit;

    }

    public final void run()
    {

        GameConnection.getInstance().sendLevel(this.target.id);

    }
}
