/*
 * Leaves the grid menu, then opens the aim wheel screen for the stored item id. It passes
 * whichever screen is current after goBack.
 */
package Nothing;

import Nothing.main.Game;

final class OpenWheelAction implements Action {

     public final void run() {
         GridMenuScreen.getInstance().goBack();
         AimWheelScreen.getInstance().enter(Game.currentScreen, itemId);
     }

     OpenWheelAction(ItemAction itemAction, short itemId) {
         this.itemId = itemId;
    }

    private final short itemId;
}
