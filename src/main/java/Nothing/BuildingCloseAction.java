package Nothing;

final class BuildingCloseAction implements Action
{

    private final Unit target;

    BuildingCloseAction(final BattleScreen screen, final Unit unit)
    {

        this.target = unit;

    }

    public final void run()
    {

        GameConnection.getInstance().sendLevel(this.target.id);

    }
}
