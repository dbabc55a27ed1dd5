package Nothing;

/**
 * Reloads the level select screen's level data; the flags argument is ignored.
 */
final class ConfirmAction implements Action {
   ConfirmAction(Flags flags) {
   }

   public final void run() {
      LevelSelectScreen2.getInstance().loadLevelData();
   }
}
