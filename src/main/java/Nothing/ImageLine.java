package Nothing;

public final class ImageLine {
    public int anchor;
    public int y;
    public int imageId;
    /**
     * Stays 0 until set by the user of this line; the constructor never sets it.
     */
    public int height;
    public int column;

    /**
     * An image line: image id, column, y and anchor; the flag is not kept, height is set later.
     */
    public ImageLine(int imageId, int column, int y, int anchor, boolean sharesRow) {
        this.imageId = imageId;
        this.column = column;
        this.y = y;
        this.anchor = anchor;
    }
}
