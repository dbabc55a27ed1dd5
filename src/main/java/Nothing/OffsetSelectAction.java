package Nothing;

final class OffsetSelectAction implements Action
{

    private final int offset;

    OffsetSelectAction(final BattleScreen screen, final int offset)
    {

        this.offset = offset;

    }

    public final void run()
    {

        GameConnection.getInstance().sendByteValue(2 + this.offset);

    }
}
