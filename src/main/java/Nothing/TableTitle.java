package Nothing;

/**
 * The table in play: its title, the name of the game, is drawn in the middle of the table by
 * BattleScreen.paintHud and set by RoomListScreen.setTitle when a game's handler is installed.
 */
public final class TableTitle {
   /**
    * Starts empty rather than null, so the title can be drawn before any game sets it.
    */
   public static String mapTitle = "";
}
