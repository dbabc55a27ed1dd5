/*
 * Abstract screen type that adds nothing to Layout.
 */
package Nothing;

public abstract class AbstractScreen extends Layout {
}
