package Nothing;

final class StaticRefreshAction implements Action
{

    StaticRefreshAction(final CityMapScreen cityMapScreen)
    {

    }

    public final void run()
    {

        CityMapScreen.resetGameState();

    }
}
