/*
 * Asks the server to collect the product of one unit on the current farm, identified by the unit's
 * id.
 */
package Nothing;

final class CollectProductAction implements Action {
	private final MovingUnit target;

	CollectProductAction(FarmScreen farm, MovingUnit unit) {
		this.target = unit;
	}

	public final void run() {
		ServerClient.getInstance().collectProduct(FarmScreen.farmId, target.id);
	}
}
