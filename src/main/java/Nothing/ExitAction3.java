package Nothing;

final class ExitAction3 implements Action {
	ExitAction3(CityPacketHandler handler) {
	}

	/**
	 * Runs the shared reset of CityMapScreen's game state.
	 */
	public final void run() {
		CityMapScreen.resetGameState();
	}
}
