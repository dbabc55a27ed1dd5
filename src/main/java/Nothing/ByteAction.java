/*
 * Sends a dismantle request for the current farm, carrying the stored action byte, when run.
 */
package Nothing;

final class ByteAction implements Action {
	private final byte action;

	public final void run() {
		ServerClient.getInstance().sendDismantle(FarmScreen.farmId, action);
	}

	ByteAction(FarmScreen farm, byte action) {
		this.action = action;
	}
}
