package Nothing;

// Looks up the entry named after recordId in Audio's cache. When it is missing
// the request goes to RequestSender; otherwise the owner's stored bytes for that
// index are loaded. Afterwards the owner's status is set to 1.
final class RecordLoadCommand implements Action {
    private Audio owner;
    private final byte recordId;

    RecordLoadCommand(Audio owner, byte recordId) {
        this.owner = owner;
        this.recordId = recordId;
    }

    public final void run() {
        // The cache key is recordId in decimal, so 7 becomes "7" and -3 becomes "-3". The cache
        // index is then used as the index into the owner's data, so the two must stay aligned.
        int slot = Audio.player.indexOf(new StringBuffer().append(recordId).toString());
        if (slot == -1) {
            RequestSender.getInstance().requestSample(recordId);
        } else {
            Audio.player
                    .load((byte[]) Audio.getData(owner).elementAt(slot));
        }
        // Set whether the record was requested or loaded from the cache.
        owner.status = 1;
    }
}
