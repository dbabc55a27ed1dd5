/*
 * Holds a text line, its alignment and a horizontal scroll offset that advanceScroll moves one
 * step per call. Once the offset passes duration minus the border width, it restarts at -20, so
 * with duration 100 and border 30 it wraps after 70.
 */
package Nothing;

public final class ScrollingText extends MapObject {
    public String text;
    public String hint;
    private int scrollStep = 1;
    public int duration, scrollX = 0, scrollLimit = 0;
    /** Font anchor of a text line: 0 left, 1 right, 2 centre. */
    public int align;

    public ScrollingText() {}

    public ScrollingText(final String s, final int duration) {
        text = s;
        this.duration = duration;
    }

    public ScrollingText(final int x, final int y, String s) {
        this.x = x;
        this.y = y;
        text = s;
    }

    public final void advanceScroll(final int borderWidth) {
        scrollX += scrollStep;
        if (scrollX > duration - borderWidth) {
            scrollX = -20;
        }
    }
}
