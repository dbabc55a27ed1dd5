/*
 * Sends a player frame for the chosen entry. Index 0 always sends 4, and any other index sends
 * values[index], so values[0] is never read.
 */
package Nothing;

final class SelectFeelingCommand implements Action {
    private CityMapScreen cityMapScreen;

    private final int index;
    private final byte[] values;

    SelectFeelingCommand(CityMapScreen cityMapScreen, int index, byte[] values) {
        this.cityMapScreen = cityMapScreen;
        this.index = index;
        this.values = values;
    }

    public final void run() {
        if (index == 0) {
            CityMapScreen.sendPlayerFrame(4);
            return;
        }
        CityMapScreen.sendPlayerFrame(values[index]);
    }
}
