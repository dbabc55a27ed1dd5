package Nothing;

import Nothing.main.Game;

final class ConfirmPairAction implements Action {
    private CityMapScreen manager;
    private final TextInput[] parts;

    ConfirmPairAction(CityMapScreen manager, TextInput[] parts) {
        this.manager = manager;
        this.parts = parts;
    }

    public final void run() {
        // Names are stored only after validation. parts needs at least two entries.
        if (CityMapScreen.validateNames(this.parts)) {
            ItemManager.getInstance().setNames(this.parts[0].getText(), this.parts[1].getText());
            Game.flushInput();
            FormDialog.getInstance();
            Game.activeDialog = null;
        }
    }
}
