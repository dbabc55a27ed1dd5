/*
 * Action whose run does nothing; the farm argument is not stored.
 */
package Nothing;

final class EmptyAction implements Action {
	public final void run() {
	}

	EmptyAction(FarmScreen farm) {
	}
}
