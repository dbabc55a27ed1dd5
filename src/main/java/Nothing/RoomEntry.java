package Nothing;

public final class RoomEntry {
    public byte number;
    public byte type;
    public byte players;

    /**
     * number always starts at -1 and type at 0; only players comes from the arguments.
     */
    public RoomEntry(byte first, byte second, byte third, byte players) {
        this.number = -1;
        this.type = 0;
        this.players = players;
    }

    /**
     * Fields keep Java defaults here, so number is 0, not -1.
     */
    public RoomEntry() {
    }
}
