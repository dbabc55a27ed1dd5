/*
 * When run, resets the city game state through CityMapScreen.resetGameState.
 */
package Nothing;

final class KickedOutAction implements Action {
	KickedOutAction(CityPacketHandler handler) {
	}

	public final void run() {
		CityMapScreen.resetGameState();
	}
}
