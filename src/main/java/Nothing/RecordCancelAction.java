/*
 * Action whose run does nothing; the world argument is ignored.
 */
package Nothing;

final class RecordCancelAction implements Action {
    RecordCancelAction(LevelWorld levelWorld) {
    }

    public final void run() {
    }
}
