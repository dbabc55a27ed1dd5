package Nothing;

import Nothing.main.GameMidlet;

final class SelectBuildingCommand implements Action {
    private CityMapScreen cityMapScreen;

    private final int index;

    SelectBuildingCommand(CityMapScreen cityMapScreen1, int buildingType) {
        this.cityMapScreen = cityMapScreen1;
        this.index = buildingType;
    }

    /**
     * Does nothing while the player's state is 2. The index must lie within CityMapScreen.actionCodes.
     */
    public final void run() {
        if (GameMidlet.player.state != 2) {
            CityMapScreen.setLevel(CityMapScreen.actionCodes[index]);
        }
    }
}
