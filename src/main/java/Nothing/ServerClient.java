/*
 * Singleton packet writer for farm requests. Each method opens a stream with its own type byte,
 * writes its fields in a fixed order and flushes, so the receiver must read them in that order.
 * Some calls also show a loading screen after sending, or close the open dialog. Methods that
 * write to the output stream directly discard write errors, while the inherited helpers print
 * them.
 */
package Nothing;

import Nothing.main.Game;

import java.io.IOException;

public final class ServerClient extends NetworkSender {

	private static ServerClient instance = null;
	/**
	 * Created on first call and reused afterwards.
	 */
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

	public final void requestFarm(int farmId) {
		openStream((byte)0x3d);
		// farmId goes out as a full 32-bit int.
		writeInt(farmId);
		flush();
	}

	/**
	 * Layout is short id, byte currency, byte quantity; writeByte keeps only the low 8 bits, so quantity 300
	 * goes out as 44.
	 */
	public final void buyItem(short id, byte currency, int quantity) {
		openStream((byte)0x3e);
		try {
			stream.getOutputStream().writeShort(id);
			stream.getOutputStream().writeByte(currency);
			stream.getOutputStream().writeByte(quantity);
		} catch (IOException e){}
		flush();
		Game.closeDialog();
	}

	public final void sellAll(short id) {
		openStream((byte)0x3f);
		writeShort(id);
		flush();
	}

	/**
	 * Layout is int farmId, then plot and seed as single bytes.
	 */
	public final void plant(int farmId, int plot, int seed) {
		openStream((byte)0x40);
		try {
			stream.getOutputStream().writeInt(farmId);
			stream.getOutputStream().writeByte(plot);
			stream.getOutputStream().writeByte(seed);
		} catch (IOException e){}
		flush();
	}

	/**
	 * itemId is written as a 16-bit short.
	 */
	public final void useItem(int farmId, int plot, int itemId) {
		openStream((byte)0x41);
		try {
			stream.getOutputStream().writeInt(farmId);
			stream.getOutputStream().writeByte(plot);
			stream.getOutputStream().writeShort(itemId);
		} catch (IOException e){}
		flush();
	}

	public final void harvest(int farmId, int plot) {
		openStream((byte)0x42);
		try {
			stream.getOutputStream().writeInt(farmId);
			stream.getOutputStream().writeByte(plot);
		} catch (IOException e){}
		flush();
	}

	/**
	 * The id goes out as an int and slot as one byte, so slot 257 is sent as 1.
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

	/**
	 * Only the low 8 bits of animalId are sent, so ids above 255 wrap.
	 */
	public final void collectProduct(int farmId, int animalId) {
			openStream((byte)0x4a);
			try {
				stream.getOutputStream().writeInt(farmId);
				stream.getOutputStream().writeByte(animalId);
			} catch (Exception e){}
			flush();
	}

	/**
	 * amount follows the int id as a single byte.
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
	 * The dialog is closed before the packet is built, unlike buyItem, which closes it after
	 * flushing. Only template.level is sent from the template.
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

	/**
	 * src goes out as an int, dst as one byte.
	 */
	public final void sendDismantle(int src, int dst) {
			openStream((byte)0x48);
			try {
				stream.getOutputStream().writeInt(src);
				stream.getOutputStream().writeByte(dst);
			} catch (Exception e){}
			flush();
	}

	/**
	 * The id goes out as an int, and amt keeps only its low 8 bits.
	 */
	public final void sendRepair(int id, int amt) {
			openStream((byte)0x4b);
			try {
				stream.getOutputStream().writeInt(id);
				stream.getOutputStream().writeByte(amt);
			} catch (Exception e){}
			flush();
	}

}
