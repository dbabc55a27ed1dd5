package Nothing;

import javax.microedition.io.Connection;

/**
 * Waits 20 seconds, then closes the connection and runs the handler's connectFailedAction if the owner is
 * still marked connecting.
 */
final class ConnectionWatchdog implements Runnable{

	private ConnectTask enc;
	ConnectionWatchdog(ConnectTask e){
		enc=e;
	}

	public final void run(){
		try{
			Thread.sleep(20000);
		}catch(InterruptedException e){}
		if(enc.owner.connecting){
			try{
				((Connection)ServerConnection.getSocket(enc.owner)).close();
			}catch(Exception e){}
			ServerConnection.aborted=true;
			enc.owner.connected=false;
			enc.owner.connecting=false;
			enc.owner.handler.connectFailedAction.run();
		}
	}
}
