package Nothing;

final class ExitAction2 implements Action {

	ExitAction2(MessageDispatcher dispatcher) {
	}

	/**
	 * Shows the loading screen, then reports BattleScreen.wins to the server.
	 */
	public final void run() {
		Game.showLoading();
		GameConnection.getInstance().sendResult(BattleScreen.wins);
	}
}
