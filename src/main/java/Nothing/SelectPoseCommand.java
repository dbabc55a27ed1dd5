package Nothing;

import Nothing.main.GameMidlet;

/**
 * Pose menu entry; the index picks an entry of CityMapScreen.poseStates.
 */
final class SelectPoseCommand implements Action {
    private CityMapScreen cityMapScreen;

    private final int index;

    SelectPoseCommand(CityMapScreen cityMapScreen, int index) {
        this.cityMapScreen = cityMapScreen;
        this.index = index;
    }

    /**
     * Does nothing while the player's state is 2. The index must lie within CityMapScreen.poseStates.
     */
    public final void run() {
        // The state is checked when run, not when the entry is built.
        if (GameMidlet.player.state != 2) {
            CityMapScreen.sendPlayerState(CityMapScreen.poseStates[index]);
        }
    }
}
