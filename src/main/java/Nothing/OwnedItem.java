package Nothing;

/**
 * Plain holder; the no-argument constructor leaves value and kind zero and label null.
 */
public final class OwnedItem {
    public short value;
    public byte kind;
    public String label;

    public OwnedItem() {
    }

    public OwnedItem(short value) {
        this.value = value;
    }
}
