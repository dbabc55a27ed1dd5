package Nothing;

/**
 * Receives the packets that MainMessageHandler does not consume itself: the handler of the
 * current mode (installed by the -1 state packet), and the table game handler behind the lobby.
 */
public interface PacketListener {
	/**
	 * Implementations read the body from the packet's input stream and pick the case by
	 * packet.type.
	 */
	void handlePacket(DataStreamHolder packet);
}
