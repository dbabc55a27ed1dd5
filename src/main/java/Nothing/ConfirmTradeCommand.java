package Nothing;

final class ConfirmTradeCommand implements Action {
    private final MultiFrameEntity entity;

    ConfirmTradeCommand(CityMapScreen cityMapScreen, MultiFrameEntity multiFrameEntity) {
        this.entity = multiFrameEntity;
    }

    /**
     * Needs CityMapScreen.selectedUnit to be set. Code 2 confirms, and the cancel command sends 1.
     */
    public final void run() {
        PacketSender.getInstance().sendTrade(CityMapScreen.selectedUnit.id, entity.itemId, 2);
    }
}
