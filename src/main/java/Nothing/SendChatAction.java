/*
 * Running it makes the chat screen send its typed input.
 */
package Nothing;

final class  SendChatAction implements Action{
	private ChatScreen chat;
	SendChatAction(ChatScreen e){chat=e; }
	public final void run(){
		chat.sendInput();
	}
}
