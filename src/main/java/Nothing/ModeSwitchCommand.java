package Nothing;

final class ModeSwitchCommand
        implements Action {
    ModeSwitchCommand(CityMapScreen screen) {
    }

    /**
     * The sound depends on the selected mode: 0 plays 11, 1–6 play 9, 7 plays 10, and other values
     * play none. selected must index stateNames.
     */
    public final void run() {
        String str = Strings.messagePrefix;
        switch (MapScreen.getInstance().selected) {
            case 0:
                ItemManager.getInstance().playSound(11);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                ItemManager.getInstance().playSound(9);
                break;
            case 7:
                ItemManager.getInstance().playSound(10);
        }
        main.game.showStatus(str + Strings.stateNames[MapScreen.getInstance().selected] + "...");
    }
}
