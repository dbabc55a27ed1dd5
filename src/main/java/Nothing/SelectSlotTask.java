package Nothing;

import Nothing.main.Game;

final class SelectSlotTask implements Action {
    private final byte slot;

    SelectSlotTask(MainMessageHandler handler, byte slot) {
        this.slot = slot;
    }

    public final void run() {
        // The selected map point must be an MapPoint, or the cast throws. Both states are stored
        // before the request is sent.
        MapPoint item = (MapPoint)MapScreen.getInstance().points.elementAt(MapScreen.getInstance().selected);
        Game.showLoading();
        CityMapScreen.prevState = item.areaId;
        CityMapScreen.nextState = this.slot;
        RequestSender.getInstance().sendSlotSelect(this.slot, item.areaId);
    }
}
