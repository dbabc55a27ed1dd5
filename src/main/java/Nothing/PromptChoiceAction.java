package Nothing;

final class PromptChoiceAction implements Action {
	private final int id;
	private final byte kind;
	private final int value;

	/**
	 * Requesting the page is the fallback, used only when no cached entry loads under
	 * "id-kind-value".
	 */
	public final void run() {
		// For id 12, kind 3 and value 40 the key is "12-3-40".
		if (!FriendListScreen.getInstance().tryLoadCached(id + "-" + kind + "-" + value)) {
			RequestSender.getInstance().requestPage(id, kind, value);
		}
	}

	/**
	 * The flags argument is not stored.
	 */
	PromptChoiceAction(Flags flags, int id, byte kind, int value) {
		this.id = id;
		this.kind = kind;
		this.value = value;
	}
}
