package Nothing;

/**
 * Action that sends the chat screen's pending message when run.
 */
final class  FlushListenerA implements Action{
	private ChatScreen enc;
	FlushListenerA(ChatScreen e){enc=e; }
	public final void run(){
		((ChatScreen)enc).sendInput();
	}
}
