/*
 * Mode 0 calls activate(1) on RequestSender and any other mode calls deactivate(1); the screen is
 * then redrawn.
 */
package Nothing;

import Nothing.main.Game;

final class ToggleAction implements Action {
	private final byte mode;

	public final void run() {
		if (mode == 0) {
			RequestSender.getInstance().activate(1);
		} else {
			RequestSender.getInstance().deactivate(1);
		}
		Game.redraw();
	}

	ToggleAction(Flags flags, byte mode) {
		this.mode = mode;
	}
}
