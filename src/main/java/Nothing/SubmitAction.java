package Nothing;

final class SubmitAction implements Action {
	SubmitAction(ChatScreen chat) {
	}

	public final void run() {
		PacketSender.getInstance().sendChat(ChatScreen.inputLine.getText());
		ChatScreen.inputLine.setText("");
	}
}
