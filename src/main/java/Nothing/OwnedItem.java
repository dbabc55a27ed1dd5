package Nothing;

/**
 * An item a unit owns: its ItemDef id, its wear in percent and its label. The no-argument
 * constructor leaves itemId and wear zero and label null.
 */
public final class OwnedItem {
    public short itemId;
    public byte wear;
    public String label;

    /**
     * Fields are filled in afterwards by whoever builds it.
     */
    public OwnedItem() {
    }

    public OwnedItem(short itemId) {
        this.itemId = itemId;
    }
}
