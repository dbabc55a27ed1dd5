package Nothing;

import Nothing.main.Game;

final class ResumeAction2 implements Action {

	ResumeAction2(FarmerSprite mainSprite2) {
	}

	/**
	 * Reloads the farm, then refreshes the screen to show the reloaded state.
	 */
	public final void run() {

		FarmScreen.getInstance().reloadFarm();
		Game.refreshScreen();
	}
}
