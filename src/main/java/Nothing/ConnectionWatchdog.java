package Nothing;

/**
 * Waits 20 seconds, then closes the connection and runs the handler's connectFailedAction if the owner is
 * still marked connecting.
 */
final class ConnectionWatchdog implements Runnable{

	private ConnectTask task;
	ConnectionWatchdog(ConnectTask t){
		task=t;
	}

	public final void run(){
		try{
			Thread.sleep(20000);
		}catch(InterruptedException e){}
		if(task.owner.connecting){
			try{
				ServerConnection.getSocket(task.owner).close();
			}catch(Exception e){}
			ServerConnection.aborted=true;
			task.owner.connected=false;
			task.owner.connecting=false;
			task.owner.handler.connectFailedAction.run();
		}
	}
}
