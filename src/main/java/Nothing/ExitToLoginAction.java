/*
 * Action whose run resets the game state; the constructor ignores its screen argument.
 */
package Nothing;

final class ExitToLoginAction implements Action
{

    ExitToLoginAction(final CityMapScreen cityMapScreen)
    {

    }

    public final void run()
    {

        CityMapScreen.resetGameState();

    }
}
