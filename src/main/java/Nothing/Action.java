package Nothing;

/**
 * Callback with one method, run by menu entries and by MapScreen's pending action.
 */
public interface Action {
   void run();
}
