package Nothing;

/**
 * Plain mutable holder. Fields start as null and zero until set.
 */
public final class ItemRecord {
    public String name;
    public int level;
    public int count;
}
