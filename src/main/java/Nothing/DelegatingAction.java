/*
 * Action wrapper whose run forwards to the action given at construction.
 */
package Nothing;

final class DelegatingAction implements Action {
	private final Action action;

	DelegatingAction(final ScrollMenuScreen screen, final Action action) {
		this.action = action;
	}

	public final void run() {
		this.action.run();
	}
}
