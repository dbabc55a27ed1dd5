package Nothing;

final class JoinRoomAction implements Action {
	private final TextLine line;

	JoinRoomAction(final ScrollMenuScreen screen, final TextLine line) {
		this.line = line;
	}

	public final void run() {
		int unitId = -1;
		if (CityMapScreen.selectedUnit != null) {
			unitId = CityMapScreen.selectedUnit.id;
		}
		ItemManager.getInstance().joinRoom(this.line.scrollLimit, unitId);
	}
}
