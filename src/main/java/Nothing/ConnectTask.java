/*
 * Opens a socket for a ServerConnection on the current thread, with a ConnectionWatchdog thread
 * started alongside. On success it stores the socket and both data streams on the owner, starts
 * the sender and a PacketReader thread, stamps lastTime and sends a -27 packet. On failure it
 * waits half a second and, unless aborted was set meanwhile, closes the owner and runs its
 * handler's connectFailedAction.
 */
package Nothing;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {

	final ServerConnection owner;
	private final String address;

        ConnectTask(ServerConnection owner, String address) {
		this.owner = owner;
		this.address = address;
	}

	public final void run() {
		ServerConnection.aborted = false;

		new Thread(new ConnectionWatchdog(this)).start();

		owner.connecting = true;
		Thread.currentThread().setPriority(1);
		try {
			ServerConnection.setSocket(owner, (SocketConnection) Connector.open(address));
			owner.connected = true;
			ServerConnection.setOutput(owner, ServerConnection.getSocket(owner).openDataOutputStream());
			owner.input = ServerConnection.getSocket(owner).openDataInputStream();
			(new Thread(ServerConnection.getSender(owner))).start();
			owner.thread = new Thread(new PacketReader(owner));
			owner.thread.start();
			owner.lastTime = System.currentTimeMillis();
			ServerConnection.write(owner, new DataStreamHolder((byte) -27));
			owner.connecting = false;
		} catch (Exception exception) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException interruptedexception) {
			}

			if (ServerConnection.aborted) {
				return;
			}
			if (owner.handler != null) {
				owner.close();
                                owner.handler.connectFailedAction.run();
			}
		}
	}
}
