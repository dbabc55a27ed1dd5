package Nothing;

/**
 * The strip across the top of the screen (Game.titleBar); screens that draw their own header,
 * such as the game lobby, hide it, and content below it starts at height.
 */
public final class TitleBar {
   public static int height;
   public boolean visible = true;

   public TitleBar() {
      // Each new TitleBar resets the static height that every screen shares.
      height = Layout.fontHeight + 8 * Layout.scale;
   }
}
