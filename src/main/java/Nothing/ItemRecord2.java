package Nothing;

/**
 * Plain holder; the no-argument constructor leaves value and kind zero and label null.
 */
public final class ItemRecord2 {
    public short value;
    public byte kind;
    public String label;

    public ItemRecord2() {
    }

    public ItemRecord2(short value) {
        this.value = value;
    }
}
