/*
 * An action whose run does nothing. The screen argument is ignored.
 */
package Nothing;

final class EmptyCommand implements Action {
    EmptyCommand(CityMapScreen cityMapScreen) {
    }

    public final void run() {
    }
}
