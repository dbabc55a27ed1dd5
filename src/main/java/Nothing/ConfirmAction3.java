package Nothing;

final class ConfirmAction3 implements Action {
	private final MovingUnit target;

	ConfirmAction3(FarmScreen farm, MovingUnit unit) {
		this.target = unit;
	}

	/**
	 * farmId is read when run, not when this action is built.
	 */
	public final void run() {
		ServerClient.getInstance().collectProduct(FarmScreen.farmId, target.id);
	}
}
