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
     * Does nothing while the phase is 2. The index must lie within CityMapScreen.buildings.
     */
    public final void run() {
        if (GameMidlet.state.phase != 2) {
            CityMapScreen.showBuildingList(CityMapScreen.buildings[index]);
        }
    }
}
