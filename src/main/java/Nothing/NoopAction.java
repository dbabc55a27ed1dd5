package Nothing;

/**
 * Action whose run does nothing; its screen argument is not stored.
 */
final class NoopAction implements Action {
   NoopAction(FarmScreen screen) {
   }

   public final void run() {
   }
}
