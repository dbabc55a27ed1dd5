package Nothing;

/**
 * Callback with one method that receives a string value from its caller.
 */
public interface StringCallback {
   void accept(String value);
}
