package Nothing;

public final class RoomEntry {
    public byte kind;
    public byte level;
    public byte count;

    /**
     * kind always starts at -1 and level at 0; only count comes from the arguments.
     */
    public RoomEntry(byte first, byte second, byte third, byte count) {
        this.kind = -1;
        this.level = 0;
        this.count = count;
    }

    public RoomEntry() {
    }
}
