package Nothing;

import javax.microedition.io.Connection;

/**
 * Waits 20 seconds, then closes the connection and runs the handler's controller if the owner is
 * still marked connected.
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
		if(enc.owner.connected){
			try{
				((Connection)ServerConnection.getConnection(enc.owner)).close();
			}catch(Exception e){}
			ServerConnection.closed=true;
			enc.owner.connected=false;
			enc.owner.reconnecting=false;
			enc.owner.handler.controller.run();
		}
	}
}
