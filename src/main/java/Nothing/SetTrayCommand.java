package Nothing;

final class SetTrayCommand implements Action {
    private CityMapScreen cityMapScreen;

    private final int index;
    private final byte[] values;

    SetTrayCommand(CityMapScreen cityMapScreen1, int i, byte[] values) {
        this.cityMapScreen = cityMapScreen1;
        this.index = i;
        this.values = values;
    }

    /**
     * Index 0 always sets 4 and ignores values[0]. Other indices must lie within values.
     */
    public final void run() {
        if (index == 0) {
            CityMapScreen.moveToCity(4);
            return;
        }
        CityMapScreen.moveToCity(values[index]);
    }
}
