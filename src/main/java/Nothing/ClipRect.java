package Nothing;

public final class ClipRect {
    public int anchor;
    public int y;
    public int imageId;
    public int height;
    public int column;

    /**
     * An image line: image id, column, y and anchor; the flag is not kept, height is set later.
     */
    public ClipRect(int i, int j, int k, int l, boolean flag) {
        imageId = i;
        column = j;
        y = k;
        anchor = l;
    }
}
