package Nothing;

final class  FlushListenerB implements Action{
	private ChatScreen enc;
	FlushListenerB(ChatScreen e){enc=e; }
	public final void run(){
		((ChatScreen)enc).sendInput();
	}
}
