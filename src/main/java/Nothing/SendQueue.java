/*
 * A queue of outgoing messages, drained by its own thread. enqueue appends messages. run polls
 * every 10 ms while the connection is up, and once it is encrypted writes the messages in arrival
 * order. An IOException from a write ends the loop and the thread.
 */
package Nothing;

import java.io.IOException;
import java.util.Vector;

final class SendQueue implements Runnable {
    private final Vector queue;
    private ServerConnection connection;

    public SendQueue(ServerConnection connection) {
        this.connection = connection;
        this.queue = new Vector();
    }

    public final void enqueue(DataStreamHolder message) {
        this.queue.addElement(message);
    }

    public final void run() {
        try {
            // Keeps the IOException handler below legal.
            if (false) {
                throw (IOException) null;
            }
            // Once connected goes false the loop ends and anything still queued is never sent.
            while (this.connection.connected) {
                // Until encrypted is set, messages wait in the queue.
                if (this.connection.encrypted) {
                    while (this.queue.size() > 0) {
                        DataStreamHolder message = (DataStreamHolder) this.queue.elementAt(0);
                        // The message is removed before it is written, so a write that fails loses
                        // it.
                        this.queue.removeElementAt(0);
                        ServerConnection.write(this.connection, message);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
