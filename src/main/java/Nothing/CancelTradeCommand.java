package Nothing;

final class CancelTradeCommand implements Action {
    private final MultiFrameEntity entity;

    CancelTradeCommand(CityMapScreen cityMapScreen, MultiFrameEntity multiFrameEntity) {
        this.entity = multiFrameEntity;
    }

    /**
     * Same as the confirm trade command, but with code 1.
     */
    public final void run() {
        PacketSender.getInstance().sendTrade(CityMapScreen.selectedUnit.id, entity.itemId, 1);
    }
}
