/*
 * Decodes server packets by their signed type byte and turns each payload into calls on screens,
 * on ItemTable caches, on the audio player and on the shared local player record. handlePacket is
 * the entry point. Each case reads its fields from the packet's input stream in the exact order
 * the server wrote them. A case that ends in return consumes the packet. Unmatched types, the
 * break cases and any case that throws continue to currentHandler, or to a fallback switch for
 * types -5 and -4 when no handler is set. Packet -1 runs the connection state machine: it compares
 * against the previous GameMidlet.gameState and stores the new state last. The public static
 * helpers decode a unit list, a unit move or a unit message for other code.
 */
package Nothing;

import Nothing.main.Game;
import Nothing.main.GameMidlet;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared dispatcher for server packets. Types it consumes end in return. All others, and the ones
 * that end in break, go to currentHandler, or to a small fallback switch when no handler is set.
 */
public final class MainMessageHandler extends NetworkSender {

    /**
     * One Flags object per instance, passed to PromptNoopAction, ToggleAction, ResetGameAction and
     * RunCommandAction when dialogs are built, and used directly by packet -59 to show choices.
     * Every action created here therefore works on the same flags.
     */
    public Flags flags = new Flags();

    /**
     * Null until getInstance is first called; from then on it holds the one dispatcher that
     * getInstance returns.
     */
    private static MainMessageHandler instance;

    /**
     * When non-null, it receives every packet that handlePacket does not consume. When null, the
     * fallback switch at the end of handlePacket runs instead, and the state branches of packet -1
     * are skipped.
     */
    public PacketListener currentHandler;

    /** Run when the connection cannot be made (open fails, 20 s timeout, or dropped at once). */
    public Action connectFailedAction;

    /**
     * Builds the dispatcher on the first call and returns that same object on every later call.
     * Packet -1 reads currentHandler through this method rather than through this.
     */
    public static MainMessageHandler getInstance() {
        if (instance == null) {
            instance = new MainMessageHandler();
        }
        return instance;
    }

    /**
     * Puts the client into game state 8 and tears down screen state. It clears the screen, shows a
     * prompt, turns off touch input, drops the map editor and chat screen instances, stops all
     * audio, runs the message input's left command action if one is set, and clears pending farm
     * avatar data.
     */
    public final void resetGameState() {
        Game.clearScreen();
        GameMidlet.gameState = 8;
        // Away from the main menu, the prompt is a confirm whose action is a PromptNoopAction
        // sharing this.flags. On the main menu screen a plain alert with the same title is shown
        // instead.
        if (Game.currentScreen != MainMenuScreen.mainScreen) {
            Game.showConfirm(Strings.messageTitle, new PromptNoopAction(this.flags));
        } else {
            Game.showAlert(Strings.messageTitle);
        }
        Game.touchInput.enabled = false;
        // Clearing these static instance fields discards the references to the old editor and chat
        // screens. Their getInstance methods then start from null on the next call.
        MapEditScreen.instance = null;
        ChatScreen.instance = null;
        Audio.player.stopAll();
        // The left command's action is run only when it is non-null. A command without an action
        // is skipped and not dereferenced.
        if (MessageInput.getInstance().leftCommand.action != null) {
            MessageInput.getInstance().leftCommand.action.run();
        }
        FarmAvatarData.clearPending();
    }

    /**
     * Each readByte, readShort, readInt or readUTF call consumes bytes from the packet's stream,
     * so the read order in every case must match the sender's layout exactly. One misread field
     * shifts every field after it. Returning consumes the packet. Leaving the switch by break, by
     * an unmatched type or by an exception reaches the forwarding step after the try block.
     */
    public final void handlePacket(DataStreamHolder packet) {
        try {
            switch (packet.type) {
                case -98: {
                    // -98: a short image id, then a short length and that many image bytes. The
                    // image is stored in ItemTable.thumbs under the decimal text of the id, so id
                    // 12 becomes key "12". A negative length makes the array allocation throw
                    // NegativeArraySizeException, which the catch below logs.
                    short iconId = packet.getInputStream().readShort();
                    byte[] imageData = new byte[packet.getInputStream().readShort()];
                    packet.getInputStream().read(imageData);
                    ItemTable.thumbs.put(new StringBuffer().append(iconId).toString(), new ImageFrame(GameUtil.createImageFromBytes(imageData)));
                    return;
                }
                case -97: {
                    // -97: the array is sized from available(), so it takes every byte left in the
                    // packet. The bytes are parsed by ItemTable.parseItems with its flag set to
                    // true.
                    byte[] data = new byte[packet.getInputStream().available()];
                    packet.getInputStream().read(data);
                    ItemDef frame = (ItemDef) ItemTable.parseItems(data, true).elementAt(0);
                    // The definition is stored under the decimal text of the first element's itemId,
                    // and any further parsed elements are not stored. An empty parse result throws
                    // and is caught below.
                    ItemTable.defs.put(new StringBuffer().append(frame.itemId).toString(), frame);
                    return;
                }
                case -96:
                    // -96 carries no payload. It clears the screen, recentres the city map camera
                    // and shows the splash screen. fadeStep is set to 0 after show() is called, so
                    // 0 is the value left in place whatever show did to it.
                    Game.clearScreen();
                    CityMapScreen.getInstance().recenterCamera();
                    SplashScreen.getInstance().show();
                    SplashScreen.getInstance().fadeStep = 0;
                    return;
                case -94: {
                    // -94: one map id byte, then the rest of the packet is the editor map data
                    // handed to the map view.
                    byte mapId = packet.getInputStream().readByte();
                    byte[] mapData = new byte[packet.getInputStream().available()];
                    packet.getInputStream().read(mapData);
                    Game.mapView.loadEditorMap(mapId, mapData);
                    return;
                }
                case -93: {
                    // -93: city map layout. The wire order is cols, rows, a short, a flags byte, a
                    // short-length tile block, a byte route count with one short per route, a
                    // short-length optional image, then a short that gates the sector and panel
                    // lists.
                    byte cols = packet.getInputStream().readByte();
                    byte rows = packet.getInputStream().readByte();
                    // This short is read only to move the stream past it. Its value is not kept.
                    packet.getInputStream().readShort();
                    byte mapFlags = packet.getInputStream().readByte();
                    byte[] mapData = new byte[packet.getInputStream().readShort()];
                    packet.getInputStream().read(mapData);
                    short[] routes = null;
                    byte count;
                    // A route count of zero or less leaves routes null rather than an empty array.
                    // A negative byte count counts as none, so loadMapData receives null in both
                    // cases.
                    if ((count = packet.getInputStream().readByte()) > 0) {
                        routes = new short[count];
                        for (int i = 0; i < count; i++) {
                            routes[i] = packet.getInputStream().readShort();
                        }
                    }

                    short imageSize = packet.getInputStream().readShort();
                    Image image = null;
                    // An image size of zero or less reads no image bytes and leaves image null for
                    // loadMapData.
                    if (imageSize > 0) {
                        byte[] imageData = new byte[imageSize];
                        packet.getInputStream().read(imageData);
                        image = GameUtil.createImageFromBytes(imageData);
                    }
                    short listSize = packet.getInputStream().readShort();
                    Vector sectors = null;
                    Vector panels = null;

                    // listSize is only tested for being positive; it is not used as a count. When
                    // it is zero or less, no sector or panel bytes are read and both sectors and
                    // panels are passed as null.
                    if (listSize > 0) {
                        byte entryCount = packet.getInputStream().readByte();
                        sectors = new Vector<>();
                        for (int i = 0; i < entryCount; i++) {
                            // Each sector template is a sprite byte, an icon short, a kind byte, x
                            // and y offset shorts, then a byte count of item positions. Each
                            // position is one x byte followed by one y byte.
                            MapObjectTemplate save;
                            (save = new MapObjectTemplate()).spriteId = packet.getInputStream().readByte();
                            save.iconId = packet.getInputStream().readShort();
                            save.kind = packet.getInputStream().readByte();
                            save.offsetX = packet.getInputStream().readShort();
                            save.offsetY = packet.getInputStream().readShort();
                            byte itemCount = packet.getInputStream().readByte();
                            save.items = new Vector<>();
                            for (int j = 0; j < itemCount; j++) {
                                Position pos;
                                (pos = new Position()).x = packet.getInputStream().readByte();
                                pos.y = packet.getInputStream().readByte();
                                save.items.addElement(pos);
                            }
                            sectors.addElement(save);
                        }
                        // The panel count byte follows the last sector directly. Each panel is
                        // read as x, sprite, transform and then y, so y comes after transform on
                        // the wire.
                        byte itemCount = packet.getInputStream().readByte();
                        panels = new Vector<>();
                        for (int i = 0; i < itemCount; i++) {
                            WorldObject obj;
                            (obj = new WorldObject()).x = packet.getInputStream().readByte();
                            obj.spriteId = packet.getInputStream().readByte();
                            obj.transform = packet.getInputStream().readByte();
                            obj.y = packet.getInputStream().readByte();
                            // The wire has no tile flag for panels. Every panel built here is
                            // marked as a tile.
                            obj.isTile = true;
                            panels.addElement(obj);
                        }
                    }
                    // The getInstance result is discarded. loadMapData is static and receives
                    // every decoded part, including the null route, image and list values
                    // described above.
                    CityMapScreen.getInstance();
                    CityMapScreen.loadMapData(mapData, cols, rows, mapFlags, image, routes, sectors, panels);
                    return;
                }
                case -92: {
                    byte mode = packet.getInputStream().readByte();
                    // -92: world map. Both int lengths pass through checkedLength, which rejects a
                    // negative length or one larger than the bytes left with an IOException. The
                    // catch below logs it. For example, with 100 bytes remaining, a length of 500
                    // is refused before any array is allocated.
                    byte[] mapImage = new byte[checkedLength(packet, packet.getInputStream().readInt())];
                    packet.getInputStream().read(mapImage);
                    int count = checkedLength(packet, packet.getInputStream().readInt());
                    byte playerSide = packet.getInputStream().readByte();
                    byte[] cells = new byte[count];
                    for (int i = 0; i < count; i++) {
                        cells[i] = packet.getInputStream().readByte();
                    }

                    byte entryCount = packet.getInputStream().readByte();
                    Vector points = new Vector<>();
                    for (int i = 0; i < entryCount; i++) {
                        // Each map point is an area id byte, an icon short, a UTF label and tile x
                        // and y bytes, kept in wire order in points.
                        MapPoint info;
                        (info = new MapPoint()).areaId = packet.getInputStream().readByte();
                        info.iconId = packet.getInputStream().readShort();
                        info.label = packet.getInputStream().readUTF();
                        info.tileX = packet.getInputStream().readByte();
                        info.tileY = packet.getInputStream().readByte();
                        points.addElement(info);
                    }
                    MapScreen.tutorial = false;
                    GameUtil.createImageFromBytes(mapImage);
                    // The map image is cut into frames 16 × Layout.scale pixels square, and the
                    // same value is the cell size, so a scale of 2 gives 32. The single menu entry
                    // runs a SelectSlotTask built with this dispatcher and the mode byte read
                    // first.
                    MapScreen.getInstance().init(new FrameImage(GameUtil.createImageFromBytes(mapImage), 16 * Layout.scale, 16 * Layout.scale), cells, points, playerSide, 16 * Layout.scale,
                            new MenuEntry(Strings.select, new SelectSlotTask(this, mode)));
                    MapScreen.getInstance().show();
                    // After the map screen is shown, LevelWorld is reset: level -1, fallback tile
                    // 47 and queued action -1. Packet 50 and state 8 of packet -1 later read or
                    // set LevelWorld.level.
                    LevelWorld.level = -1;
                    LevelWorld.fallbackTile = 47;
                    LevelWorld.queuedAction = -1;
                    return;
                }
                case -90:
                case -53: {
                    // -90 and -53 share one layout: a mode byte and a text. value is 0 for -53 and
                    // 1 for -90 and goes to ToggleAction as a byte. A mode other than 0 shows a
                    // plain alert, and then value plays no part.
                    byte dialogMode = packet.getInputStream().readByte();
                    String text = packet.getInputStream().readUTF();
                    int value = packet.type == -53 ? 0 : 1;
                    if (dialogMode == 0) {
                        Game.showDialog(text, new ToggleAction(this.flags, (byte) value));
                        return;
                    } else {
                        Game.showAlert(text);
                        return;
                    }
                }
                case -89:
                    // Java evaluates call arguments left to right, so the boolean is read before
                    // the UTF text, as the wire order requires.
                    MapEditScreen.getInstance().onMoveResult(packet.getInputStream().readBoolean(), packet.getInputStream().readUTF());
                    return;
                case -88:
                    // -88 has no payload. The editor is obtained, and then its static input prompt
                    // is opened.
                    MapEditScreen.getInstance();
                    MapEditScreen.promptInput();
                    return;
                case -87: {
                    // -87: trade dialog. A short count of owned items (id short, wear byte,
                    // label), then a page int and a filter byte, then a second short-counted list
                    // in the same item layout.
                    short count = packet.getInputStream().readShort();
                    Vector active = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        OwnedItem item;
                        (item = new OwnedItem()).itemId = packet.getInputStream().readShort();
                        item.wear = packet.getInputStream().readByte();
                        item.label = packet.getInputStream().readUTF();
                        active.addElement(item);
                    }

                    int page = packet.getInputStream().readInt();
                    byte filterType = packet.getInputStream().readByte();
                    short reserveCount = packet.getInputStream().readShort();
                    Vector reserve = new Vector<>();
                    for (int i = 0; i < reserveCount; i++) {
                        OwnedItem item;
                        (item = new OwnedItem()).itemId = packet.getInputStream().readShort();
                        item.wear = packet.getInputStream().readByte();
                        item.label = packet.getInputStream().readUTF();
                        reserve.addElement(item);
                    }
                    MapEditScreen.getInstance().openTradeDialog(active, reserve, page, filterType);
                    return;
                }
                case -85: {
                    // -85: slot list for one unit. Each entry begins with a byte that is read and
                    // discarded, then two shorts stored as the pair's first and second.
                    int unitId = packet.getInputStream().readInt();
                    byte count = packet.getInputStream().readByte();
                    Vector slots = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        ShortPair pair = new ShortPair();
                        packet.getInputStream().readByte();
                        pair.first = packet.getInputStream().readShort();
                        pair.second = packet.getInputStream().readShort();
                        slots.addElement(pair);
                    }
                    CityMapScreen.getInstance();
                    CityMapScreen.setUnitSlots(unitId, slots);
                    return;
                }
                case -84: {
                    // -84: the kind byte chooses the layout. Kind 0 describes a timed task for
                    // sprite id. Any other kind is a packed sprite sheet whose count field is set
                    // from the same id byte.
                    byte kind = packet.getInputStream().readByte();
                    byte id = packet.getInputStream().readByte();
                    if (kind == 0) {
                        // When ItemTable has no packed data for this id, the id is sent to the
                        // server. The task is still decoded and registered at once, without
                        // waiting for a reply.
                        if (ItemTable.getPackedData(id) == null) {
                            ServerCommands.getInstance().sendByteValue(id);
                        }
                        TimedTask entry;
                        (entry = new TimedTask()).spriteId = id;
                        entry.listType = packet.getInputStream().readByte();
                        // tick and period both start at the same byte value, so the task begins
                        // with a full period remaining.
                        entry.tick = entry.period = packet.getInputStream().readByte();
                        entry.lifetime = packet.getInputStream().readShort();
                        entry.motion = packet.getInputStream().readByte();
                        // motion 1 adds a radius short. Motion 2 adds a byte count of offset
                        // pairs, read as x then y for each pair. Any other motion value reads
                        // nothing more, and the offset arrays are not assigned here.
                        if (entry.motion == 1) {
                            entry.radius = packet.getInputStream().readShort();
                        } else if (entry.motion == 2) {
                            byte pairCount = packet.getInputStream().readByte();
                            entry.offsetXs = new short[pairCount];
                            entry.offsetYs = new short[pairCount];
                            for (int i = 0; i < pairCount; i++) {
                                entry.offsetXs[i] = packet.getInputStream().readShort();
                                entry.offsetYs[i] = packet.getInputStream().readShort();
                            }
                        }
                        // listType 0 ties the task to an owner id int. Any other value places it
                        // at fixed x and y shorts.
                        if (entry.listType == 0) {
                            entry.ownerId = packet.getInputStream().readInt();
                        } else {
                            entry.x = packet.getInputStream().readShort();
                            entry.y = packet.getInputStream().readShort();
                        }
                        CityMapScreen.getInstance();
                        CityMapScreen.registerListener(entry);
                        return;
                    } else {
                        PackedData packed;
                        (packed = new PackedData()).count = id;
                        // The packed sheet starts with a short-length image, decoded into
                        // packed.image before the frame table is read.
                        byte[] imageData = new byte[packet.getInputStream().readShort()];
                        packet.getInputStream().read(imageData);
                        packed.image = GameUtil.createImageFromBytes(imageData);
                        byte frameCount = packet.getInputStream().readByte();
                        // Each frame region is five signed bytes: id, source x, source y, width
                        // and height. Java bytes are signed, so a wire value above 127, such as
                        // 200, arrives as -56.
                        packed.frames = new SpriteRegion[frameCount];
                        for (int i = 0; i < frameCount; i++) {
                            packed.frames[i] = new SpriteRegion();
                            packed.frames[i].id = packet.getInputStream().readByte();
                            packed.frames[i].srcX = packet.getInputStream().readByte();
                            packed.frames[i].srcY = packet.getInputStream().readByte();
                            packed.frames[i].width = packet.getInputStream().readByte();
                            packed.frames[i].height = packet.getInputStream().readByte();
                        }

                        byte paletteCount = packet.getInputStream().readByte();
                        // Each palette holds three parallel arrays filled from byte triples.
                        // starts and lengths are short arrays but take one byte each on the wire,
                        // widened with sign extension.
                        packed.palettes = new AudioData[paletteCount];
                        for (int i = 0; i < paletteCount; i++) {
                            packed.palettes[i] = new AudioData();
                            byte sampleCount = packet.getInputStream().readByte();
                            packed.palettes[i].starts = new short[sampleCount];
                            packed.palettes[i].lengths = new short[sampleCount];
                            packed.palettes[i].samples = new byte[sampleCount];
                            for (int j = 0; j < sampleCount; j++) {
                                packed.palettes[i].starts[j] = packet.getInputStream().readByte();
                                packed.palettes[i].lengths[j] = packet.getInputStream().readByte();
                                packed.palettes[i].samples[j] = packet.getInputStream().readByte();
                            }
                        }
                        // A byte count of raw data bytes ends the sheet. The result is appended to
                        // ItemTable.packedList without checking for an existing entry, so a
                        // repeated id adds a second element.
                        byte dataCount = packet.getInputStream().readByte();
                        packed.data = new byte[dataCount];
                        for (int i = 0; i < dataCount; i++) {
                            packed.data[i] = packet.getInputStream().readByte();
                        }
                        ItemTable.packedList.addElement(packed);
                        return;
                    }
                }
                case -83: {
                    // -83: reward lines. Each line is a scroll limit short, a UTF text and a
                    // scroll x short, passed in wire order to showRewardList.
                    byte count = packet.getInputStream().readByte();
                    Vector lines = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        ScrollingText line;
                        (line = new ScrollingText()).scrollLimit = packet.getInputStream().readShort();
                        line.text = packet.getInputStream().readUTF();
                        line.scrollX = packet.getInputStream().readShort();
                        lines.addElement(line);
                    }
                    CityMapScreen.getInstance().showRewardList(lines);
                    return;
                }
                case -82: {
                    // -82: a unit id and a short level, passed to the static setUnitIcon.
                    int unitId = packet.getInputStream().readInt();
                    short level = packet.getInputStream().readShort();
                    CityMapScreen.getInstance();
                    CityMapScreen.setUnitIcon(unitId, level);
                    return;
                }
                case -81: {
                    // -81: a UTF key, then every remaining byte as data. The number of dashes in
                    // the key decides where the data goes. For example "a-b-c" has two dashes and
                    // is cached, while "a-b" or "a-b-c-d" is loaded at once.
                    String key = packet.getInputStream().readUTF();
                    int dashCount = 0;
                    for (int i = 0; i < key.length(); i++) {
                        if (key.charAt(i) == '-') {
                            dashCount++;
                        }
                    }
                    byte[] data = new byte[packet.getInputStream().available()];
                    packet.getInputStream().read(data);
                    // keys with exactly two dashes, or the friend list key itself, are cached
                    if (dashCount == 2 || key.equals(FriendListScreen.friendListKey)) {
                        // Cached data is stored under its key, replacing any earlier bytes for the
                        // same key, and then the friend list tries to load that key from the
                        // cache.
                        FriendListScreen.cache.put(key, data);
                        FriendListScreen.getInstance().tryLoadCached(key);
                        return;
                    } else {
                        // Other keys are loaded straight from the bytes without being cached, and
                        // the screen is cleared after loading.
                        FriendListScreen.getInstance().loadFromBytes(data, key);
                        Game.clearScreen();
                        return;
                    }
                }
                case -80: {
                    // -80: same layout as -98, but the image is stored in ItemTable.icons instead
                    // of thumbs, again keyed by the decimal text of the id.
                    short idx = packet.getInputStream().readShort();
                    byte[] imageData = new byte[packet.getInputStream().readShort()];
                    packet.getInputStream().read(imageData);
                    ItemTable.icons.put(new StringBuffer().append(idx).toString(), new ImageFrame(GameUtil.createImageFromBytes(imageData)));
                    return;
                }
                case -78: {
                    // -78: item picker with a target. The header is a mode byte, a target id int,
                    // a kind byte and a title. Mode 1 adds a detail string after each name; other
                    // modes leave details null.
                    byte mode = packet.getInputStream().readByte();
                    int targetId = packet.getInputStream().readInt();
                    byte kind = packet.getInputStream().readByte();
                    String title = packet.getInputStream().readUTF();
                    short count;
                    // A count of zero or less shows no picker. The return below still consumes the
                    // packet, so it is not forwarded.
                    if ((count = packet.getInputStream().readShort()) > 0) {
                        short[] ids = new short[count];
                        String[] names = new String[count];
                        String[] details = null;
                        if (mode == 1) {
                            details = new String[count];
                        }

                        for (int i = 0; i < count; i++) {
                            ids[i] = packet.getInputStream().readShort();
                            names[i] = packet.getInputStream().readUTF();
                            if (mode == 1) {
                                details[i] = packet.getInputStream().readUTF();
                            }
                        }
                        CityMapScreen.getInstance().showItemPicker(mode, kind, title, ids, targetId, names, details);
                        return;
                    }
                    return;
                }
                case -77: {
                    // -77: option menu for a target, with a byte count of UTF options. A negative
                    // count makes the array allocation throw, and the catch below logs it.
                    int targetId = packet.getInputStream().readInt();
                    byte kind = packet.getInputStream().readByte();
                    String title = packet.getInputStream().readUTF();
                    byte count = packet.getInputStream().readByte();
                    String[] options = new String[count];
                    for (int i = 0; i < count; i++) {
                        options[i] = packet.getInputStream().readUTF();
                    }
                    CityMapScreen.getInstance().showOptions(targetId, kind, title, options);
                    return;
                }
                case -70: {
                    int unitId = packet.getInputStream().readInt();
                    // -70: the stance stored is 100 minus the wire byte, so 30 gives 70. The cast
                    // back to byte keeps the value exact for wire values from -27 to 127; below
                    // that it wraps.
                    byte stance = (byte) (100 - packet.getInputStream().readByte());
                    CityMapScreen.getInstance();
                    CityMapScreen.setUnitStance(unitId, stance);
                    return;
                }
                case -64: {
                    // -64: aim wheel state. Each entry starts with a kind byte that selects the
                    // single field that follows it.
                    int targetId = packet.getInputStream().readInt();
                    short slot = packet.getInputStream().readShort();
                    byte count = packet.getInputStream().readByte();
                    Vector entries = new Vector<>();
                    for (int i = 0; i < count; i++) {
                        ItemData itemData;
                        (itemData = new ItemData()).kind = packet.getInputStream().readByte();
                        switch (itemData.kind) {
                            case 1: {
                                itemData.id = packet.getInputStream().readShort();
                                byte duration;
                                // A duration of -1 marks a permanent item, labelled "(" +
                                // Strings.forever + ")". Any other value, such as 7, becomes "(7 "
                                // + Strings.day + ")". These breaks leave only the inner switch.
                                if ((duration = packet.getInputStream().readByte()) == -1) {
                                    itemData.name = new StringBuffer("(").append(Strings.forever).append(")").toString();
                                    break;
                                }
                                itemData.name = new StringBuffer("(").append(duration).append(" ").append(Strings.day).append(")").toString();
                                break;
                            }
                            case 2:
                                itemData.value = packet.getInputStream().readInt();
                                break;
                            case 3:
                                itemData.level = packet.getInputStream().readInt();
                                break;
                            case 4:
                                itemData.power = packet.getInputStream().readInt();
                                break;
                            // An unknown kind reads nothing further, so the next byte is taken as
                            // the following entry's kind.
                            default:
                                break;
                        }
                        entries.addElement(itemData);
                    }
                    AimWheelScreen.getInstance().onStateUpdate(targetId, slot, entries);
                    return;
                }
                case -63: {
                    // -63: a single effect byte handed to LevelWorld.setEffect.
                    LevelWorld.setEffect(packet.getInputStream().readByte());
                    return;
                }
                case -60: {
                    // -60: notice with an ItemUseTask for the item id and slot. Arguments are read
                    // left to right, so the UTF text is read before the trailing byte.
                    int itemId = packet.getInputStream().readInt();
                    byte slot = packet.getInputStream().readByte();
                    Game.showNotice(packet.getInputStream().readUTF(), new ItemUseTask(this, itemId, slot), packet.getInputStream().readByte());
                    return;
                }
                case -59: {
                    int targetId = packet.getInputStream().readInt();
                    byte kind = packet.getInputStream().readByte();
                    byte count;
                    // -59: a target id, a kind, then a byte count of labels. The same number of
                    // short values follows only if bytes remain; otherwise values stays all zero,
                    // as Java fills new arrays.
                    String[] labels = new String[count = packet.getInputStream().readByte()];
                    short[] values = new short[count];
                    for (int i = 0; i < count; i++) {
                        labels[i] = packet.getInputStream().readUTF();
                    }
                    if (packet.getInputStream().available() > 0) {
                        for (int i = 0; i < count; i++) {
                            values[i] = packet.getInputStream().readShort();
                        }
                    }
                    this.flags.showChoices(targetId, kind, labels, values);
                    return;
                }
                case -58: {
                    // -58: a byte count of inline images, each a short id and a short-length
                    // image, stored under the decimal text of the id. A title and a text follow,
                    // then an optional style byte that stays -1 when the packet ends after the
                    // text.
                    byte count = packet.getInputStream().readByte();
                    Hashtable images = new Hashtable<>();
                    for (int i = 0; i < count; i++) {
                        short imageId = packet.getInputStream().readShort();
                        byte[] imageData = new byte[packet.getInputStream().readShort()];
                        packet.getInputStream().read(imageData);
                        Image image = GameUtil.createImageFromBytes(imageData);
                        images.put(new StringBuffer().append(imageId).toString(), image);
                    }
                    String title = packet.getInputStream().readUTF();
                    String text = packet.getInputStream().readUTF();
                    byte style = -1;
                    if (packet.getInputStream().available() > 0) {
                        style = packet.getInputStream().readByte();
                    }
                    // The static instance is cleared before getInstance is called. The box
                    // returned is shown with this packet's content and becomes Game.activeDialog.
                    MessageBox.instance = null;
                    MessageBox.getInstance().show(images, title, text, style);
                    Game.activeDialog = MessageBox.getInstance();
                    return;
                }
                case -54: {
                    // -54: message, title and text are read in that order. The message is shown at
                    // once, and title and text are held in a ShowMessageTask for the dialog's
                    // action.
                    String message = packet.getInputStream().readUTF();
                    String title = packet.getInputStream().readUTF();
                    String text = packet.getInputStream().readUTF();
                    Game.clearScreen();
                    Game.showDialog(message, new ShowMessageTask(this, title, text));
                    // This is a break, not a return, so after the dialog is queued the packet is
                    // also forwarded to currentHandler, or to the fallback switch when none is set.
                    break;
                }
                case -52: {
                    // -52: a name and an int that is read and dropped. The name is passed to the
                    // main menu's login.
                    String name = packet.getInputStream().readUTF();
                    packet.getInputStream().readInt();
                    MainMenuScreen.getInstance().login(name);
                    return;
                }
                case -51: {
                    // -51: a channel byte, then the rest of the packet is the sample played on
                    // that channel.
                    byte channel = packet.getInputStream().readByte();
                    byte[] sample = new byte[packet.getInputStream().available()];
                    packet.getInputStream().read(sample);
                    Audio.player.playSample(sample, channel);
                    return;
                }
                case -50: {
                    // -50: a track name and then the channel, the reverse of -51's order.
                    String track = packet.getInputStream().readUTF();
                    byte channel = packet.getInputStream().readByte();
                    Audio.player.playTrack(track, channel);
                    return;
                }
                case -49: {
                    // -49: like -78 but without mode, target or names. The picker gets mode 0,
                    // target -1 and null names and details. ids stays null when the count is zero
                    // or less.
                    byte kind = packet.getInputStream().readByte();
                    String title = packet.getInputStream().readUTF();
                    short[] ids = null;
                    short count;
                    if ((count = packet.getInputStream().readShort()) > 0) {
                        ids = new short[count];
                        for (int i = 0; i < count; i++) {
                            ids[i] = packet.getInputStream().readShort();
                        }
                    }
                    CityMapScreen.getInstance().showItemPicker((byte) 0, kind, title, ids, -1, null, null);
                    return;
                }
                case -48: {
                    // -48: a unit id and an item id short, passed to the static onItemUse.
                    int unitId = packet.getInputStream().readInt();
                    short itemId = packet.getInputStream().readShort();
                    CityMapScreen.getInstance();
                    CityMapScreen.onItemUse(unitId, itemId);
                    return;
                }
                case -47: {
                    // -47: route list, with each route in the owned item layout of -87: id short,
                    // wear byte and label.
                    Vector routes = new Vector<>();
                    short count = packet.getInputStream().readShort();
                    for (int i = 0; i < count; i++) {
                        OwnedItem record;
                        (record = new OwnedItem()).itemId = packet.getInputStream().readShort();
                        record.wear = packet.getInputStream().readByte();
                        record.label = packet.getInputStream().readUTF();
                        routes.addElement(record);
                    }
                    CityMapScreen.getInstance().setRouteList(routes);
                    return;
                }
                case -42: {
                    // -42: records. Each has a short that is skipped, then title, name, author,
                    // link and summary strings, then a byte count of positions read as z, x and y.
                    Vector records = new Vector<>();
                    byte count = packet.getInputStream().readByte();
                    for (int i = 0; i < count; i++) {
                        Record record = new Record();
                        packet.getInputStream().readShort();
                        record.title = packet.getInputStream().readUTF();
                        record.name = packet.getInputStream().readUTF();
                        record.author = packet.getInputStream().readUTF();
                        record.link = packet.getInputStream().readUTF();
                        record.summary = packet.getInputStream().readUTF();
                        record.entries = new Vector<>();
                        byte entryCount = packet.getInputStream().readByte();
                        for (int j = 0; j < entryCount; j++) {
                            Position position;
                            (position = new Position()).z = packet.getInputStream().readByte();
                            position.x = packet.getInputStream().readByte();
                            position.y = packet.getInputStream().readByte();
                            record.entries.addElement(position);
                        }
                        records.addElement(record);
                    }
                    // Each record's index byte arrives in a second pass after all the records.
                    // elementAt(i) matches the i-th record read above because both loops use the
                    // same count and order.
                    for (int i = 0; i < count; i++) {
                        Record record;
                        (record = (Record) records.elementAt(i)).index = packet.getInputStream().readByte();
                    }
                    ItemTable.setItemRecords(records);
                    return;
                }
                case -36: {
                    // -36: a unit id and an entry id, passed to the static removeEntry.
                    int unitId = packet.getInputStream().readInt();
                    short entryId = packet.getInputStream().readShort();
                    CityMapScreen.getInstance();
                    CityMapScreen.removeEntry(unitId, entryId);
                    return;
                }
                case -35: {
                    // -35: a result flag. The SlotLoadoutScreen instance is fetched and discarded,
                    // and the screen is cleared. Then true opens the city map and false shows
                    // Strings.createFailed.
                    boolean success = packet.getInputStream().readBoolean();
                    SlotLoadoutScreen.getInstance();
                    Game.clearScreen();
                    if (success) {
                        CityMapScreen.getInstance().openCityMap();
                        return;
                    }
                    Game.showAlert(Strings.createFailed);
                    return;
                }
                case -33: {
                    // -33: an amount and a target byte. A non-zero amount is shown as a floating
                    // number at the player's position. Target 1 adds it to the player's index,
                    // target 2 to stats[2], and other targets change nothing. For example, -5 with
                    // target 2 lowers stats[2] by 5.
                    int amount = packet.getInputStream().readInt();
                    byte target = packet.getInputStream().readByte();
                    if (amount != 0) {
                        Game.showNumber(amount, GameMidlet.player.x, GameMidlet.player.y, -1, -1);
                    }
                    if (target == 1) {
                        GameMidlet.player.setIndex(GameMidlet.player.getIndex() + amount);
                        return;
                    } else {
                        if (target == 2) {
                            GameMidlet.player.stats[2] += amount;
                        }
                        return;
                    }
                }
                case -24: {
                    // -24: an item id of -1 means no amount or count follow. Both then stay 0 and
                    // only the text is read before applyItemUpdate.
                    short itemId = packet.getInputStream().readShort();
                    int amount = 0;
                    byte count = 0;
                    if (itemId != -1) {
                        amount = packet.getInputStream().readInt();
                        count = packet.getInputStream().readByte();
                    }
                    String text = packet.getInputStream().readUTF();
                    ItemPickerScreen.getInstance().applyItemUpdate(itemId, amount, count, text);
                    return;
                }
                case -23: {
                    // -23: entries are read until available() reports nothing left. Each entry is
                    // four UTF strings, and the third is read and dropped. The menu is shown over
                    // the current screen before the screen is cleared.
                    Vector entries = new Vector<>();
                    int count = 0;
                    while (packet.getInputStream().available() > 0) {
                        TextTriple entry;
                        (entry = new TextTriple()).key = packet.getInputStream().readUTF();
                        entry.value = packet.getInputStream().readUTF();
                        packet.getInputStream().readUTF();
                        entry.hint = packet.getInputStream().readUTF();
                        entries.addElement(entry);
                    }
                    TransferMenu.getInstance().setItems(entries);
                    TransferMenu.getInstance().show(Game.currentScreen);
                    Game.clearScreen();
                    return;
                }
                case -22: {
                    // -22: a unit id, then seven stat bytes in the order rank, points, attack,
                    // defense, speed, accuracy and luck.
                    int unitId = packet.getInputStream().readInt();
                    UnitStats stats;
                    (stats = new UnitStats()).rank = packet.getInputStream().readByte();
                    stats.points = packet.getInputStream().readByte();
                    stats.attack = packet.getInputStream().readByte();
                    stats.defense = packet.getInputStream().readByte();
                    stats.speed = packet.getInputStream().readByte();
                    stats.accuracy = packet.getInputStream().readByte();
                    stats.luck = packet.getInputStream().readByte();
                    CityMapScreen.getInstance().onStatsUpdate(unitId, stats);
                    return;
                }
                case -21: {
                    // -21: a unit id and label form a Unit, which is shown with the request text.
                    Unit unit;
                    (unit = new Unit()).id = packet.getInputStream().readInt();
                    unit.label = packet.getInputStream().readUTF();
                    String text = packet.getInputStream().readUTF();
                    CityMapScreen.getInstance().showFriendRequest(unit, text);
                    return;
                }
                case -19: {
                    // -19: the id and label must be read to reach the flag and text, which are
                    // what showInfo receives.
                    Walker walker;
                    (walker = new Unit()).id = packet.getInputStream().readInt();
                    walker.label = packet.getInputStream().readUTF();
                    boolean shown = packet.getInputStream().readBoolean();
                    String text = packet.getInputStream().readUTF();
                    CityMapScreen.getInstance();
                    CityMapScreen.showInfo(shown, text);
                    return;
                }
                case -10: {
                    // -10: a text plus an optional trailing boolean. If the packet ends after the
                    // text, it counts as false and a plain alert is shown. True shows a confirm
                    // whose action is a ResetGameAction.
                    String text = packet.getInputStream().readUTF();
                    boolean resettable = false;
                    if (packet.getInputStream().available() > 0) {
                        resettable = packet.getInputStream().readBoolean();
                    }
                    if (resettable) {
                        Game.showConfirm(text, new ResetGameAction(this.flags));
                        return;
                    } else {
                        Game.showAlert(text);
                        return;
                    }
                }
                case -9: {
                    // -9: a single message shown as an alert.
                    String message = packet.getInputStream().readUTF();
                    Game.showAlert(message);
                    return;
                }
                case -8: {
                    // -8: the message is appended to Game.messages without being displayed.
                    // Repeats are kept as separate entries.
                    String message = packet.getInputStream().readUTF();
                    Game.messages.addElement(message);
                    return;
                }
                case -7: {
                    // -7: a yes/no prompt. Yes runs the server-supplied command through
                    // RunCommandAction, and No uses PromptNoopAction, both sharing this.flags.
                    // Touch scrolling on the scroll menu is turned off before the dialog opens.
                    String message = packet.getInputStream().readUTF();
                    String command = packet.getInputStream().readUTF();
                    RunCommandAction runAction = new RunCommandAction(this.flags, command);
                    Vector menuItems;
                    (menuItems = new Vector<>()).addElement(new MenuEntry(Strings.yes, runAction));
                    menuItems.addElement(new MenuEntry(Strings.no, new PromptNoopAction(this.flags)));
                    Game.scrollMenu.touchScrolling = false;
                    Game.showDialog(message, menuItems);
                    // Flags.flagged is static and so shared by every Flags object. Packet -1
                    // clears it when the state being left is 9.
                    Flags.flagged = true;
                    return;
                }
                case -6: {
                    // -6: the unread counter grows only when the chat screen is not the current
                    // screen. The message is delivered to the chat screen in either case.
                    int chatId = packet.getInputStream().readInt();
                    String title = packet.getInputStream().readUTF();
                    String text = packet.getInputStream().readUTF();
                    if (Game.currentScreen != ChatScreen.getInstance()) {
                        BaseScreen.unreadCount++;
                    }
                    ChatScreen.getInstance().onMessage(chatId, title, text);
                    return;
                }
                case 34: {
                    // 34: player profile. A player id of -1 means no profile, and nothing more is
                    // read. Otherwise a short between money and score is skipped, and four stat
                    // ints follow the score.
                    int playerId;
                    if ((playerId = packet.getInputStream().readInt()) != -1) {
                        String name = packet.getInputStream().readUTF();
                        int money = packet.getInputStream().readInt();
                        packet.getInputStream().readShort();
                        int score = packet.getInputStream().readInt();
                        int firstStat = packet.getInputStream().readInt();
                        int secondStat = packet.getInputStream().readInt();
                        int thirdStat = packet.getInputStream().readInt();
                        int fourthStat = packet.getInputStream().readInt();
                        Unit info;
                        (info = new Unit()).setScore(score);
                        // The alert reads: name label, name, ". ", money label, money, "$. Level:
                        // ", level, "+", progress, "%. ", then four label and value pairs labelled
                        // by Strings.friendships entries 1 to 4.
                        Game.showAlert(new StringBuffer(String.valueOf(Strings.nameLabel)).append(name).append(". ").append(Strings.moneyLabel).append(money).append("$. Level: ").append(info.scoreLevel).append("+").append(info.levelProgress).append("%. ").append(Strings.friendships[1]).append(": ").append(firstStat).append(". ").append(Strings.friendships[2]).append(": ").append(secondStat).append(". ").append(Strings.friendships[3]).append(": ").append(thirdStat).append(". ").append(Strings.friendships[4]).append(": ").append(fourthStat).toString());
                    }
                    return;
                }
                case 50: {
                    // Only the three region handlers take this packet here. Otherwise it is left
                    // unread and, through the break, forwarded as is to currentHandler.
                    if (!(currentHandler instanceof FarmMessageHandler) && !(currentHandler instanceof CityPacketHandler) && !(currentHandler instanceof PacketHandler)) {
                        break;
                    }
                    // The region header is a region id and a result byte. Results -1 and -2 carry
                    // no position or units, so the coordinates stay 0 and units stays an empty
                    // Vector.
                    byte regionId = packet.getInputStream().readByte();
                    byte result = packet.getInputStream().readByte();
                    short regionX = 0;
                    short regionY = 0;
                    Vector units = new Vector<>();
                    if (result != -1 && result != -2) {
                        regionX = packet.getInputStream().readShort();
                        regionY = packet.getInputStream().readShort();
                        // readAreaUnits also replaces LevelWorld.decorations, so the decoration
                        // state changes with each region entered.
                        units = readAreaUnits(packet);
                    }

                    // Levels 57 to 59 are the picker levels loaded by state 8 of packet -1. In
                    // those, the city map screen is shown again before the region is entered, and
                    // the screen is cleared afterwards.
                    if (LevelWorld.level == 57 || LevelWorld.level == 58 || LevelWorld.level == 59) {
                        ItemPickerScreen.getInstance();
                        CityMapScreen.getInstance().show();
                        CityMapScreen.getInstance().enterRegion(regionId, result, regionX, regionY, units);
                        Game.clearScreen();
                        // This is a break, not a return, so the packet is also forwarded to
                        // currentHandler after the region is entered.
                        break;
                    } else {
                        CityMapScreen.getInstance().enterRegion(regionId, result, regionX, regionY, units);
                        // When the current level is 21, entering a region also resets the frame
                        // count, registers PacketHandler, sends byte value 0 and restarts the
                        // game, in that order.
                        if (LevelWorld.level == 21) {
                            Game.frameCount = 0;
                            PacketHandler.register();
                            ServerCommands.getInstance().sendByteValue(0);
                            Game.restart();
                        }
                        // This is a break, not a return, so after entering the region the packet
                        // is also forwarded to currentHandler.
                        break;
                    }
                }
                case 89: {
                    byte action;
                    // 89: action 0 adds a drop. The fields are read as march type, unit count,
                    // source id, march id and target x and y, and then passed to addDrop with the
                    // march id before the unit count. Any other action reads a march id and a
                    // target id and collects the drop.
                    if ((action = packet.getInputStream().readByte()) == 0) {
                        byte marchType = packet.getInputStream().readByte();
                        short unitCount = packet.getInputStream().readShort();
                        int sourceId = packet.getInputStream().readInt();
                        int marchId = packet.getInputStream().readInt();
                        short targetX = packet.getInputStream().readShort();
                        short targetY = packet.getInputStream().readShort();
                        CityMapScreen.getInstance();
                        CityMapScreen.addDrop(marchType, marchId, unitCount, sourceId, targetX, targetY);
                        return;
                    }

                    int marchId = packet.getInputStream().readInt();
                    int targetId = packet.getInputStream().readInt();
                    CityMapScreen.getInstance();
                    CityMapScreen.collectDrop(marchId, targetId);
                    return;
                }
                case -1: {
                    // -1: connection state. GameMidlet.gameState still holds the previous state
                    // here, so Flags.flagged is cleared when the state being left is 9.
                    byte state = packet.getInputStream().readByte();
                    if (GameMidlet.gameState == 9) {
                        Flags.flagged = false;
                    }

                    // Every state branch needs a current handler. Without one, only the gameState
                    // assignment below takes effect.
                    if (getInstance().currentHandler != null) {
                        switch (state) {
                            // State 3: registers MessageDispatcher and sends the turn action.
                            case 3:
                                MessageDispatcher.register();
                                CityMapScreen.getInstance();
                                CityMapScreen.sendTurnAction();
                                break;
                            case 8:
                                // State 8 marks the city map ready and registers
                                // DataDownloadHandler, then either reopens the item picker for a
                                // pending action or opens the city map.
                                CityMapScreen.getInstance().mapReady = true;
                                DataDownloadHandler.register();
                                // A pending action returns to the item picker. The current level
                                // is saved in returnLevel, and level 57 plus the picker mode
                                // is loaded, which yields the levels 57 to 59 that packet 50 tests
                                // for.
                                if (CityMapScreen.pendingAction != -1) {
                                    ItemPickerScreen.getInstance().openWithMode(CityMapScreen.pendingAction, GameMidlet.player);
                                    ItemPickerScreen picker = ItemPickerScreen.getInstance();
                                    picker.returnLevel = LevelWorld.level;
                                    // For example, a picker shopMode of 2 loads level 59, inside
                                    // the 57 to 59 range that packet 50 checks.
                                    Game.mapView.loadLevel(57 + picker.shopMode);
                                    GameMidlet.player.setFrameId(4);
                                    picker.leftCommand = CityMapScreen.getInstance().backButton;
                                    Game.clearScreen();
                                    ItemPickerScreen.getInstance().show();
                                } else {
                                    CityMapScreen.getInstance().openCityMap();
                                    Game.clearScreen();
                                }
                                break;
                            case 9:
                                // State 9 installs the city handler. Outside
                                // LevelSelectScreen.inGame it sends at most one move: the pending
                                // id if the previous state was 3, the saved returnLevel if a
                                // picker action is pending, or else a map request.
                                CityPacketHandler.install();
                                if (!LevelSelectScreen.inGame) {
                                    if (GameMidlet.gameState == 3) {
                                        PacketSender.getInstance().sendMove(CityMapScreen.pendingId, -1);
                                    } else if (CityMapScreen.pendingAction != -1) {
                                        // The level saved in returnLevel by state 8 is sent
                                        // back, and the pending action is cleared so it is used
                                        // only once.
                                        ItemPickerScreen picker = ItemPickerScreen.getInstance();
                                        PacketSender.getInstance().sendMove(picker.returnLevel, -1);
                                        CityMapScreen.pendingAction = -1;
                                    } else {
                                        CityMapScreen.getInstance().sendMapRequest();
                                    }
                                } else {
                                    // In game, the level select screen is shown instead and no
                                    // move is sent.
                                    LevelSelectScreen.getInstance().show();
                                    Game.clearScreen();
                                }
                                break;
                            case 10:
                                FarmMessageHandler.init();
                                // A pendingLoads value of -1 opens stream 51 and flushes it. With
                                // no stock, the inventory is asked for. Otherwise move 25 is sent and the farm
                                // assets are loaded.
                                if (FarmAvatarData.pendingLoads == -1) {
                                    NetworkSender sender;
                                    (sender = ServerClient.getInstance()).openStream((byte) 51);
                                    sender.flush();
                                } else if (FarmScreen.stock == null) {
                                    ServerClient.getInstance().requestInventory();
                                } else {
                                    PacketSender.getInstance().sendMove(25, 0);
                                    FarmScreen.loadAssets();
                                }
                                break;
                            case 11:
                                // State 11 registers PacketHandler, clears the level and sends
                                // move 21 with 0. When a target id is set, it also restarts and
                                // then sends byte value 0, the reverse of the order in packet 50's
                                // level 21 branch.
                                PacketHandler.register();
                                LevelWorld.level = -1;
                                PacketSender.getInstance().sendMove(21, 0);
                                if (CityMapScreen.targetId != -1) {
                                    Game.restart();
                                    ServerCommands.getInstance().sendByteValue(0);
                                }
                                break;
                            // Any other state runs no branch here but is still stored as the new
                            // game state below.
                            default:
                                break;
                        }
                    }

                    // This assignment comes last because the branches above compare
                    // GameMidlet.gameState against the previous state: 9 at the top, and 3 inside
                    // state 9. Moving it earlier would change which branch runs. It is stored even
                    // when currentHandler is null and no state branch ran.
                    GameMidlet.gameState = state;
                    return;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions are only logged. Control then falls through to the forwarding below, so a
            // packet that failed partway is still passed to currentHandler with its stream partly
            // consumed.
            e.printStackTrace();
        }

        // Packets not consumed above go to the current handler, or are handled here when none is set
        if (currentHandler != null) {
            // The same packet object is passed on, with its stream positioned wherever this method
            // stopped reading. For packet 50 in a region handler, that is after the region data.
            currentHandler.handlePacket(packet);
            return;
        } else {
            try {
                switch (packet.type) {
                    // -5: the packet's text is shown as an alert.
                    case -5:
                        Game.showAlert(packet.getInputStream().readUTF());
                        break;
                    case -4: {
                        (GameMidlet.player = new Unit()).id = packet.getInputStream().readInt();
                        GameMidlet.player.setName(MainMenuScreen.getInstance().session.getName().toLowerCase());
                        // Only item ids come first. Each item's wear and label arrive later, after
                        // the stats, in the same order as the ids.
                        byte itemCount = packet.getInputStream().readByte();
                        GameMidlet.player.items = new Vector<>();
                        for (int i = 0; i < itemCount; i++) {
                            OwnedItem item;
                            (item = new OwnedItem()).itemId = packet.getInputStream().readShort();
                            GameMidlet.player.addItem(item);
                        }

                        GameMidlet.player.effectLevel = packet.getInputStream().readByte();
                        GameMidlet.playerStats.rank = packet.getInputStream().readByte();
                        GameMidlet.playerStats.points = packet.getInputStream().readByte();
                        GameMidlet.player.setIndex(packet.getInputStream().readInt());
                        GameMidlet.playerStats.attack = packet.getInputStream().readByte();
                        GameMidlet.playerStats.defense = packet.getInputStream().readByte();
                        GameMidlet.playerStats.speed = packet.getInputStream().readByte();
                        GameMidlet.playerStats.accuracy = packet.getInputStream().readByte();
                        GameMidlet.playerStats.luck = packet.getInputStream().readByte();
                        GameMidlet.player.stats[2] = packet.getInputStream().readInt();
                        GameMidlet.player.effectIcon = packet.getInputStream().readByte();
                        // The loop count is items.size() after the additions above, so the number
                        // of wear and label pairs read follows what addItem stored.
                        for (int i = 0; i < GameMidlet.player.items.size(); i++) {
                            OwnedItem item;
                            (item = (OwnedItem) GameMidlet.player.items.elementAt(i)).wear = packet.getInputStream().readByte();
                            item.label = packet.getInputStream().readUTF();
                        }
                        GameMidlet.player.iconId = packet.getInputStream().readShort();
                        // itemEntries hold a text and a scroll x. The cache entries add a scroll
                        // limit before the text, the same layout as packet -83.
                        CityMapScreen.itemEntries = new Vector<>();
                        byte entryCount = packet.getInputStream().readByte();
                        for (int i = 0; i < entryCount; i++) {
                            ScrollingText line;
                            (line = new ScrollingText()).text = packet.getInputStream().readUTF();
                            line.scrollX = packet.getInputStream().readShort();
                            CityMapScreen.itemEntries.addElement(line);
                        }
                        CityMapScreen.cache = new Vector<>();
                        byte cacheCount = packet.getInputStream().readByte();
                        for (int i = 0; i < cacheCount; i++) {
                            ScrollingText line;
                            (line = new ScrollingText()).scrollLimit = packet.getInputStream().readShort();
                            line.text = packet.getInputStream().readUTF();
                            line.scrollX = packet.getInputStream().readShort();
                            CityMapScreen.cache.addElement(line);
                        }
                        // The map-ready flag is taken from the packet here. State 8 of packet -1
                        // sets it true later.
                        CityMapScreen.getInstance().mapReady = packet.getInputStream().readBoolean();
                        GameMidlet.player.setName(MainMenuScreen.getInstance().session.getName());
                        DataDownloadHandler.register();
                        // An ItemTable.state of -1 sends a hello; any other value opens the city
                        // map at once. The player id is sent in both cases, and the icon and thumb
                        // tables are replaced with empty ones, dropping images from any earlier
                        // session.
                        if (ItemTable.state == -1) {
                            ServerCommands.getInstance().sendHello();
                        } else {
                            CityMapScreen.getInstance().openCityMap();
                        }
                        ServerCommands.getInstance().sendIntValue(GameMidlet.player.id);
                        ItemTable.icons = new Hashtable<>();
                        ItemTable.thumbs = new Hashtable<>();
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // Errors in the fallback are only logged, and nothing further is done with the
                // packet.
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a unit list column by column. First each unit's id, name, item ids, x, y and effect
     * icon. Then separate passes for state, delay and icon id, all over the same count and order.
     * Bouncing items are appended to the same Vector after the units, so it holds Units followed
     * by BouncingItems. An IOException stops decoding, and whatever was built so far is returned.
     */
    public static Vector readAreaUnits(DataStreamHolder packet) {
        Vector units = new Vector<>();
        try {
            byte count = packet.getInputStream().readByte();
            for (int i = 0; i < count; i++) {
                Unit unit;
                (unit = new Unit()).id = packet.getInputStream().readInt();
                unit.setName(packet.getInputStream().readUTF());
                byte itemCount = packet.getInputStream().readByte();
                for (int j = 0; j < itemCount; j++) {
                    short itemId = packet.getInputStream().readShort();
                    unit.addItem(new OwnedItem(itemId));
                }

                unit.x = packet.getInputStream().readShort();
                unit.y = packet.getInputStream().readShort();
                unit.effectIcon = packet.getInputStream().readByte();
                units.addElement(unit);
            }

            for (int i = 0; i < count; i++) {
                Unit unit;
                (unit = (Unit) units.elementAt(i)).state = packet.getInputStream().readByte();
            }

            // delay is 100 minus the wire byte, as with the stance in packet -70, so a wire value
            // of 100 gives a delay of 0.
            for (int i = 0; i < count; i++) {
                Unit unit;
                (unit = (Unit) units.elementAt(i)).delay = (byte) (100 - packet.getInputStream().readByte());
            }

            for (int i = 0; i < count; i++) {
                Unit unit;
                (unit = (Unit) units.elementAt(i)).iconId = packet.getInputStream().readShort();
            }

            // Each bouncing item is a kind byte, an item id short, a drop id int and x and y
            // shorts.
            byte bouncingCount = packet.getInputStream().readByte();
            for (int i = 0; i < bouncingCount; i++) {
                BouncingItem item;
                (item = new BouncingItem()).kind = packet.getInputStream().readByte();
                item.itemId = packet.getInputStream().readShort();
                item.dropId = packet.getInputStream().readInt();
                item.x = packet.getInputStream().readShort();
                item.y = packet.getInputStream().readShort();
                units.addElement(item);
            }

            // Decorations are cleared before the optional count is read. A packet that ends here,
            // or has a count of zero or less, leaves LevelWorld.decorations null.
            LevelWorld.decorations = null;
            byte decorationCount = 0;
            if (packet.getInputStream().available() > 0) {
                decorationCount = packet.getInputStream().readByte();
            }
            if (decorationCount > 0) {
                LevelWorld.decorations = new Vector<>();
                for (int i = 0; i < decorationCount; i++) {
                    // Each decoration is z, x and y as shorts and a flag byte.
                    Position decoration;
                    (decoration = new Position()).z = packet.getInputStream().readShort();
                    decoration.x = packet.getInputStream().readShort();
                    decoration.y = packet.getInputStream().readShort();
                    decoration.flag = packet.getInputStream().readByte();
                    LevelWorld.decorations.addElement(decoration);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return units;
    }

    /**
     * Accepts lengths from 0 up to the bytes still available. With 40 available, 40 passes, while
     * 41 or -1 throw an IOException before the caller allocates anything.
     */
    private static int checkedLength(DataStreamHolder packet, int length) throws IOException {
        if (length < 0 || length > packet.getInputStream().available()) {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    /**
     * Reads a unit id, x and y shorts and a count byte, and queues the move on the city map.
     * IOExceptions are passed to the caller.
     */
    public static void readUnitMove(DataStreamHolder packet) throws IOException {
        int id = packet.getInputStream().readInt();
        short x = packet.getInputStream().readShort();
        short y = packet.getInputStream().readShort();
        byte count = packet.getInputStream().readByte();
        CityMapScreen.getInstance();
        CityMapScreen.queueMove(id, x, y, count);
    }

    /**
     * Reads a unit id and a UTF text and passes both to the static sendMessage. The stream must be
     * positioned at the id when this is called.
     */
    public static void readUnitMessage(DataStreamHolder packet) throws IOException {
        int id = packet.getInputStream().readInt();
        String text = packet.getInputStream().readUTF();
        CityMapScreen.getInstance();
        CityMapScreen.sendMessage(id, text);
    }
}
