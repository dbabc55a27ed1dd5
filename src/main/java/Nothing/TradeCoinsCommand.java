package Nothing;

final class TradeCoinsCommand implements Action {
    private final MultiFrameEntity entity;

    TradeCoinsCommand(CityMapScreen cityMapScreen, MultiFrameEntity multiFrameEntity) {
        this.entity = multiFrameEntity;
    }

    /**
     * Pays the trade in coins (code 1); TradeGoldCommand pays in gold (code 2).
     */
    public final void run() {
        // Needs CityMapScreen.selectedUnit to be set, or this throws a NullPointerException.
        PacketSender.getInstance().sendTrade(CityMapScreen.selectedUnit.id, entity.itemId, 1);
    }
}
