package Nothing;

/**
 * Plain record of item fields; numbers start at zero and name at null.
 */
public final class ItemData {
    public int count;
    public int level;
    public int price;
    public int power;
    public byte kind;
    public short id;
    public String name;
    public int value;
    /** Screen position of a lucky-wheel prize (AimWheelScreen places each revealed shot). */
    public int x, y;

    public ItemData() {
    }
}
