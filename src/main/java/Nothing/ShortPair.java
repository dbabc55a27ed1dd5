/*
 * Mutable holder for two shorts, both 0 until set.
 */
package Nothing;

public final class ShortPair {
    public short first;
    public short second;

    public ShortPair() {
    }
}
