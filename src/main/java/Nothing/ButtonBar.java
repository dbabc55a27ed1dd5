package Nothing;

/**
 * The row of buttons at the foot of a popup: one text line with a margin above and below.
 */
public final class ButtonBar {
   /**
    * Computed once at class load, from the Layout values at that moment.
    */
   public static int height = Layout.fontHeight + 10 * Layout.scale;
}
