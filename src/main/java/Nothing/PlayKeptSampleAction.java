package Nothing;

// Looks up the entry named after sampleId in Audio's cache. When it is missing
// the request goes to RequestSender; otherwise the owner's stored bytes for that
// index are loaded. Afterwards the owner's status is set to 1.
final class PlayKeptSampleAction implements Action {
    /**
     * Every run dereferences owner, so it must be non-null when the action runs.
     */
    private Audio owner;
    private final byte sampleId;

    PlayKeptSampleAction(Audio owner, byte sampleId) {
        this.owner = owner;
        this.sampleId = sampleId;
    }

    public final void run() {
        // The cache key is sampleId in decimal, so 7 becomes "7" and -3 becomes "-3". The cache
        // index is then used as the index into the owner's data, so the two must stay aligned.
        int slot = Audio.player.indexOf(new StringBuffer().append(sampleId).toString());
        if (slot == -1) {
            // On a cache miss this run plays nothing; it only sends the request.
            RequestSender.getInstance().requestSample(sampleId);
        } else {
            Audio.player
                    .play((byte[]) Audio.getData(owner).elementAt(slot));
        }
        // Set whether the record was requested or loaded from the cache.
        owner.status = 1;
    }
}
