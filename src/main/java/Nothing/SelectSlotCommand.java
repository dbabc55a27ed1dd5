/*
 * An action that asks RequestSender to select the slot number given at construction.
 */
package Nothing;

final class SelectSlotCommand implements Action {
    private final int slot;

    SelectSlotCommand(CityMapScreen cityMapScreen, int selectedUnit) {
        this.slot = selectedUnit;
    }

    public final void run() {
        RequestSender.getInstance().selectSlot(slot);
    }
}
