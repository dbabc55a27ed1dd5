/*
 * Sends a zone update with the owner's scrollLimit and the id of CityMapScreen.selectedUnit, or -1
 * when no unit is selected.
 */
package Nothing;

final class ZoneUpdateTask implements Action {
    private final ScrollingText owner;

    ZoneUpdateTask(CityMapScreen screen, ScrollingText owner) {
        this.owner = owner;
    }

    public final void run() {
        if (CityMapScreen.selectedUnit != null) {
            RequestSender.getInstance().sendZoneUpdate(this.owner.scrollLimit, CityMapScreen.selectedUnit.id);
        } else {
            RequestSender.getInstance().sendZoneUpdate(this.owner.scrollLimit, -1);
        }
    }
}
