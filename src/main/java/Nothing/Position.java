/*
 * A mutable point; the two-argument and no-argument constructors leave z at 0, and flag starts at
 * 0.
 */
package Nothing;

public final class Position {
    public int x;
    public int y;
    public int z;
    public byte flag = 0;

    public Position() {
        this.x = 0;
        this.y = 0;
    }

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Position(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
