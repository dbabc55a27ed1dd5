package Nothing;

final class JoinRoomAction implements Action {
	private final ScrollingText line;

	JoinRoomAction(final ScrollMenuScreen screen, final ScrollingText line) {
		this.line = line;
	}

	public final void run() {
		int unitId = -1;
		if (CityMapScreen.selectedUnit != null) {
			unitId = CityMapScreen.selectedUnit.id;
		}
		RequestSender.getInstance().sendZoneUpdate(this.line.scrollLimit, unitId);
	}
}
