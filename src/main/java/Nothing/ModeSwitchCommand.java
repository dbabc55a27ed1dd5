package Nothing;

import Nothing.main.Game;

final class ModeSwitchCommand
        implements Action {
    ModeSwitchCommand(CityMapScreen screen) {
    }

    /**
     * The requested state depends on the selected mode: 0 asks for 11, 1–6 for 9, 7 for 10, others
     * for none. selected must index stateNames.
     */
    public final void run() {
        switch (MapScreen.getInstance().selected) {
            case 0:
                RequestSender.getInstance().requestScreen(11);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                RequestSender.getInstance().requestScreen(9);
                break;
            case 7:
                RequestSender.getInstance().requestScreen(10);
        }
        Game.showLoading(Strings.joining + Strings.houseZones[MapScreen.getInstance().selected] + "...");
    }
}
