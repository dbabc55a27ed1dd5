package Nothing;

final class TradeGoldCommand implements Action {
    private final MultiFrameEntity entity;

    /**
     * Only the entity is kept, and its itemId is read when run, not now.
     */
    TradeGoldCommand(CityMapScreen cityMapScreen, MultiFrameEntity multiFrameEntity) {
        this.entity = multiFrameEntity;
    }

    /**
     * Needs CityMapScreen.selectedUnit to be set. Code 2 pays in gold, and TradeCoinsCommand sends 1 for coins.
     */
    public final void run() {
        PacketSender.getInstance().sendTrade(CityMapScreen.selectedUnit.id, entity.itemId, 2);
    }
}
