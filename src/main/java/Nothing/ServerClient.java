package Nothing;

import Nothing.main.Game;

import java.io.IOException;

/**
 * Lazily created single instance; each send opens a packet with its type byte, writes the fields
 * in a fixed order and flushes.
 */
public final class ServerClient extends NetworkSender {

	private static ServerClient instance = null;
	public static ServerClient getInstance(){
		if(instance == null)
			instance = new ServerClient();
		return instance;
	}
	
	public ServerClient(){
	}
	
	/**
	 * The avatar image, image info and tree info requests show a waiting screen after the packet is sent.
	 */
	public final void requestAvatarImage(short id) {
		openStream((byte)0x36);
		writeShort(id);
		flush();
		Game.showLoading(Strings.getFarmData);
	}

	public final void requestImageInfo() {
		openStream((byte)0x37);
		flush();
		Game.showLoading(Strings.getFarmData);
	}

	public final void requestTreeInfo() {
		openStream((byte)0x38);
		flush();
		Game.showLoading(Strings.getFarmData);
	}

	public final void requestInventory() {
		openStream((byte)0x3c);
		flush();
	}

	public final void sendTarget(int targetId) {
		openStream((byte)0x3d);
		writeInt(targetId);
		flush();
	}

	/**
	 * Layout is short id, byte pal, byte field; writeByte keeps only the low 8 bits, so field 300
	 * goes out as 44.
	 */
	public final void sendRecord(short id, byte pal, int field) {
		openStream((byte)0x3e);
		try {
			stream.getOutputStream().writeShort(id);
			stream.getOutputStream().writeByte(pal);
			stream.getOutputStream().writeByte(field);
		} catch (IOException e){}
		flush();
		Game.closeDialog();
	}

	public final void sendSelect(short id) {
		openStream((byte)0x3f);
		writeShort(id);
		flush();
	}

	/**
	 * Layout is int playerId, then id and tile as single bytes.
	 */
	public final void sendBuy(int playerId, int id, int tile) {
		openStream((byte)0x40);
		try {
			stream.getOutputStream().writeInt(playerId);
			stream.getOutputStream().writeByte(id);
			stream.getOutputStream().writeByte(tile);
		} catch (IOException e){}
		flush();
	}

	/**
	 * count is written as a 16-bit short.
	 */
	public final void sendSell(int playerId, int id, int count) {
		openStream((byte)0x41);
		try {
			stream.getOutputStream().writeInt(playerId);
			stream.getOutputStream().writeByte(id);
			stream.getOutputStream().writeShort(count);
		} catch (IOException e){}
		flush();
	}

	public final void sendAssign(int dst, int src) {
		openStream((byte)0x42);
		try {
			stream.getOutputStream().writeInt(dst);
			stream.getOutputStream().writeByte(src);
		} catch (IOException e){}
		flush();
	}

	/**
	 * Layout is int id, byte slot; write failures are silently ignored here.
	 */
	public final void sendUnassign(int id, int slot) {
			openStream((byte)0x46);
			try {
				stream.getOutputStream().writeInt(id);
				stream.getOutputStream().writeByte(slot);
			} catch (Exception e){}
			flush();
	}

	public final void sendClear(int id) {
		openStream((byte)0x45);
		writeInt(id);
		flush();
	}

	public final void sendAdjust(int id, int amount) {
			openStream((byte)0x4a);
			try {
				stream.getOutputStream().writeInt(id);
				stream.getOutputStream().writeByte(amount);
			} catch (Exception e){}
			flush();
	}

	/**
	 * Layout is int id, byte amount.
	 */
	public final void sendUpgrade(int id, byte amount) {
			openStream((byte)0x49);
			try {
				stream.getOutputStream().writeInt(id);
				stream.getOutputStream().writeByte(amount);
			} catch (Exception e){}
			flush();
	}

	/**
	 * The dialog closes before the packet is built; template.level and amount are each sent as a
	 * byte.
	 */
	public final void sendCraft(UnitData template, int amount) {
		Game.closeDialog();
		openStream((byte)0x47);
		try {
			stream.getOutputStream().writeByte(template.level);
			stream.getOutputStream().writeByte(amount);
		} catch (Exception e){}
		flush();
	}

	public final void sendDismantle(int src, int dst) {
			openStream((byte)0x48);
			try {
				stream.getOutputStream().writeInt(src);
				stream.getOutputStream().writeByte(dst);
			} catch (Exception e){}
			flush();
	}

	public final void sendRepair(int id, int amt) {
			openStream((byte)0x4b);
			try {
				stream.getOutputStream().writeInt(id);
				stream.getOutputStream().writeByte(amt);
			} catch (Exception e){}
			flush();
	}

}
