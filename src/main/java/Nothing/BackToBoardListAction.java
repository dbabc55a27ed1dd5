package Nothing;

import Nothing.main.Game;

/**
 * Holds nothing; the room number is read when run is called.
 */
final class BackToBoardListAction implements Action {

	/**
	 * The dispatcher argument is not kept.
	 */
	BackToBoardListAction(MessageDispatcher dispatcher) {
	}

	/**
	 * Shows the loading screen, then asks for the board list of the room (BattleScreen.roomNumber).
	 */
	public final void run() {
		Game.showLoading();
		GameConnection.getInstance().sendRoomSelect(BattleScreen.roomNumber);
	}
}
