/*
 * Sends the chat input line's text through PacketSender, then empties the line.
 */
package Nothing;

final class SubmitAction implements Action {
	SubmitAction(ChatScreen chat) {
	}

	public final void run() {
		// An empty line is not sent.
		if (ChatScreen.inputLine.getText().trim().equals("")) {
			return;
		}
		// The untrimmed text is what gets sent.
		PacketSender.getInstance().sendChat(ChatScreen.inputLine.getText());
		ChatScreen.inputLine.setText("");
	}
}
