/*
 * A plain holder for a name and two prices, one in coins and one in gold.
 */
package Nothing;

public final class TileRecord {
    public String name;
    public int coinPrice;
    public int goldPrice;
}
