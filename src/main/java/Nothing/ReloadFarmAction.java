/*
 * Action that reloads the FarmScreen farm and then refreshes the display.
 */
package Nothing;

import Nothing.main.Game;

final class ReloadFarmAction implements Action {

	ReloadFarmAction(FarmerSprite farmerSprite) {
	}

	public final void run() {

		FarmScreen.getInstance().reloadFarm();
		Game.refreshScreen();
	}
}
