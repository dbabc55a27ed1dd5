package Nothing;

import Nothing.main.Game;

final class SelectSlotTask implements Action {
    private final byte slot;

    SelectSlotTask(MainMessageHandler handler, byte slot) {
        this.slot = slot;
    }

    public final void run() {
        // The selected map point must be an ItemInfo2, or the cast throws. Both states are stored
        // before the request is sent.
        ItemInfo2 item = (ItemInfo2)MapScreen.getInstance().points.elementAt(MapScreen.getInstance().selected);
        Game.showLoading();
        CityMapScreen.prevState = item.level;
        CityMapScreen.nextState = this.slot;
        RequestSender.getInstance().sendSlotSelect(this.slot, item.level);
    }
}
