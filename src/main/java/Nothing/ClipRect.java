package Nothing;

public final class ClipRect {
    public int x2;
    public int y1;
    public int y2;
    public int flags;
    public int x1;

    /**
     * Arguments land in y2, x1, y1, x2 in that order; flag is not kept.
     */
    public ClipRect(int i, int j, int k, int l, boolean flag) {
        y2 = i;
        x1 = j;
        y1 = k;
        x2 = l;
    }
}
