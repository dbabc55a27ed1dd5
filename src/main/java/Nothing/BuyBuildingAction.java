package Nothing;

import Nothing.main.Game;

final class BuyBuildingAction implements Action {

     /**
      * Sends the building id, then closes the menu; the screen argument is not stored.
      */
     public final void run() {
         PacketSender.getInstance().sendSlot(building.id);
         Game.closeMenu();
    }

     BuyBuildingAction(CityMapScreen city, Item building) {
         this.building = building;
    }

    /**
     * Fixed at construction, so every run sends the same building id.
     */
    private final Item building;
}
