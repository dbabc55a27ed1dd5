package Nothing;

import Nothing.main.Game;

final class BackToBoardListAction implements Action {

	BackToBoardListAction(MessageDispatcher dispatcher) {
	}

	/**
	 * Shows the loading screen, then asks for the board list of the room (BattleScreen.wins).
	 */
	public final void run() {
		Game.showLoading();
		GameConnection.getInstance().sendSelect(BattleScreen.wins);
	}
}
