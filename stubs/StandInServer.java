/*
 * StandInServer: a plain stand-in for the game's server.
 *
 * The client talks to a game server that can't be had, and this program does not rebuild it. It
 * replaces that server for local runs and tests only: it listens on the loopback address on the
 * port given, speaks the client's framing ([type][u16 length][payload]), answers the 229 key
 * exchange, then XORs every byte both ways with the key as the client's ServerConnection does.
 * It answers each request with the reply the client's handler reads, its fields taken from the
 * request or from the little state it keeps in memory (accounts, -1 state, chosen game, boards and
 * seats, farm plots and goods, house, friends). It plays no game: at a table it seats one ready
 * stand-in opponent, deals random cards, relays moves and passes turns. Recharge is billing and is
 * always answered as unpaid.
 *
 * Start: java stubs/StandInServer.java PORT      (JDK only, single-file source launch)
 */

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class StandInServer {
    static final Object LOCK = new Object();
    static final Random RND = new Random();
    static final Timer TIMER = new Timer(true);
    static final List<Conn> conns = new ArrayList<>();
    static final Map<String, Account> accounts = new HashMap<>();
    static final Map<String, Board> boards = new HashMap<>();
    static final String UNPAID = "Not paid: the stand-in server takes no payment.";
    static final int START_MONEY = 10000, ROOMS = 3, BOARDS = 6, BOT_ID = 1;
    /** The stand-in opponent and the resident wear the first item of each category wornItems() offers (a seat with no items can't be drawn). */
    static final short[] BOT_WORN = {1, 3, 14, 16};
    /**
     * The resident: a unit that is not a player (an id from 2000000000, whose selection offers View info),
     * standing still in the area of RESIDENT_AREA at RESIDENT_X, RESIDENT_Y; it has no connection, so what is sent to it is
     * answered as to a player not online.
     */
    static final int RESIDENT_ID = 2000000001, RESIDENT_AREA = 12, RESIDENT_X = 5 * 24 + 12, RESIDENT_Y = 2 * 24 + 12;
    /**
     * The worn items the creation screen offers, two of each of its CATEGORIES (wornItems()).
     * The ids 0, 4..12 and 606 are the faces (FACES), which the client asks for by id.
     */
    static final short[] CLOTHES = {1, 2, 3, 13, 14, 15, 16, 17};
    static final int[] CATEGORIES = {50, 30, 20, 10};
    static int nextId = 1001;
    static final int HOUSE_W = 10, HOUSE_SOLID = 2, HOUSE_DOOR = 5, TILE_VERSION = 2;
    /** The house shop (-16 templates): {sprite, kind (1 floor piece, 2 on the wall), coins, gold, footprint w, h}. */
    static final int[][] FURNITURE = {{1, 1, 500, 5, 1, 1}, {2, 1, 1200, 12, 2, 1}, {3, 2, 300, 3, 1, 1}};
    static final String[] FURNITURE_NAMES = {"Furniture:Chair", "Furniture:Table", "Wall:Picture"};
    static final int[] FURNITURE_RGB = {0xC04040, 0x40A040, 0x4040C0};

    static int[] furniture(int sprite) {
        for (int[] f : FURNITURE) if (f[0] == sprite) return f;
        return null;
    }
    /** Items for sale: {id, type (1 clothes shop = picker mode 1, 99 lucky draw), category, coins, gold}. */
    static final int[][] SHOP = {{21, 1, 10, 100, 2}, {22, 1, 20, 300, 5}, {23, 99, 0, 50, 0}, {24, 1, 10, 150, 3}};
    /** The city's buildings (-15): {id, list (cell 77 = 4, 78 = 5), price}. */
    static final int[][] BUILDINGS = {{1, 4, 500}, {2, 5, 800}};
    /** The gifts the login lists (CityMapScreen.cache): id, name, icon; one is given with -83. */
    static final String[] GIFTS = {"Flower", "Cake"};
    /** The notice points in the city areas (-42): the first answers with a dialog (-54), the second with a question (-7). */
    static final String[] NOTICES = {"Notices", "Web page"};

    /** The doors that lead to a zone of several areas (the map the door asks for -> its areas): the sub-area map (-92) offers them. */
    static final Map<Integer, int[]> ZONE_AREAS = Map.of(11, new int[] {11, 13});
    /** The record cells (-42), in region 11: {kind (0 item, 1 URL, 2 document), column, row}; the item one offers this item. */
    static final int[][] RECORDS = {{0, 4, 4}, {1, 8, 4}, {2, 12, 4}};
    static final int RECORD_AREA = 11, RECORD_ITEM = 21;

    static int[] shopItem(int id) {
        for (int[] sh : SHOP) if (sh[0] == id) return sh;
        return null;
    }
    static byte[] blankPng, tilePng, silentWav = silentWav();
    /** The area map sent while the login's map is not ready (-93): EDIT_W x EDIT_H cells of floor, and its tileset (-94: floor, wall). */
    static final int EDIT_W = 16, EDIT_H = 12, NO_MAP = Integer.MIN_VALUE;
    static byte[] editTilesPng;
    /**
     * The placeholder unit in image set 0, after its 16 x 16 icon box: plain grey boxes {w, h, grey}
     * for standing, a walking stride, and the poses (sit, lie, kneel, jump).
     */
    static final int[][] UNIT_BOXES = {{12, 28, 0x808080}, {16, 24, 0xB8B8B8}, {14, 18, 0x606060}, {28, 10, 0x606060}, {12, 20, 0x404040}, {12, 28, 0xE0E0E0}};
    /**
     * The box each of the 15 frames of a worn item shows (Unit.frameTable: state 0 frames 0/1, walking
     * 0/2, a state s >= 2 frame s + 1: the poses sit 3, lie 4, kneel 5, jump 10 are frames 4, 5, 6, 11).
     */
    static final int[] UNIT_FRAME_BOX = {0, 0, 1, 0, 2, 3, 4, 0, 0, 0, 0, 5, 0, 0, 0};
    /**
     * The faces, in image set 0 after the unit boxes: the client draws a worn item of category 40
     * as the item of the unit's face (Unit.frameId: 4 at rest, 5..12 chosen in the Faces list,
     * which draws each over item 0). Each is a FACE_W x FACE_H box at the top of the unit's box, half
     * out on the side the unit faces (the box, drawn after it, hides the rest), in its own grey,
     * with a dark eye; the blank one is item 606, the blink.
     */
    static final int FACES = 9, FACE_W = 10, FACE_H = 8;
    static byte[] unitPng;
    /** The fishing prompts: an arrow for each key code FishingScene records (1 left, 2 up, 3 right, 4 down). */
    static byte[][] arrowPng = new byte[5][];

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        blankPng = png(16, 16);
        unitPng = unitBoxes();
        for (int k = 1; k <= 4; k++) arrowPng[k] = arrow(k);
        tilePng = tiles(0xE8D8A8, 0xA8D8E8, 0x8B5A2B, 0x707070, 0x000000, 0x402010); // the one before the door: outside
        editTilesPng = tiles(0xE8D8A8, 0x707070);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("StandInServer listening on " + server.getLocalSocketAddress());
        while (true) {
            Conn c = new Conn(server.accept());
            new Thread(c).start();
        }
    }

    /** A blank PNG, for the images a flow needs (farm picture, fishing prompt, house tiles). */
    static byte[] png(int w, int h) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** Image set 0: a 16 x 16 grey box (the worn items' icon, region 0), then UNIT_BOXES side by side, outlined, then the FACES. */
    static byte[] unitBoxes() throws IOException {
        int w = 16 + FACES * FACE_W;
        for (int[] u : UNIT_BOXES) w += u[0];
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, 28, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int k = -1, x0 = 0; k < UNIT_BOXES.length; x0 += k < 0 ? 16 : UNIT_BOXES[k][0], k++) {
            int[] u = k < 0 ? new int[] {16, 16, 0x909090} : UNIT_BOXES[k];
            for (int y = 0; y < u[1]; y++)
                for (int x = 0; x < u[0]; x++)
                    img.setRGB(x0 + x, y, 0xFF000000 | (x == 0 || y == 0 || x == u[0] - 1 || y == u[1] - 1 ? 0x202020 : u[2]));
        }
        for (int f = 0, x0 = w - FACES * FACE_W; f < FACES; f++) // the faces; the strip below them stays blank
            for (int y = 0; y < FACE_H; y++)
                for (int x = 0; x < FACE_W; x++)
                    img.setRGB(x0 + f * FACE_W + x, y, 0xFF000000 | (x == 0 || y == 0 || x == FACE_W - 1 || y == FACE_H - 1 ? 0x202020
                            : x >= 6 && x < 8 && y >= 2 && y < 4 ? 0 : 0xF0F0F0 - f * 0x101010));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A 20 px arrow pointing left (1), up (2), right (3) or down (4): a fishing key prompt. */
    static byte[] arrow(int code) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 20, 20);
        g.setColor(java.awt.Color.BLACK);
        g.rotate(Math.PI / 2 * (code - 2), 10, 10);
        g.fillPolygon(new int[] {10, 3, 17}, new int[] {2, 11, 11}, 3);
        g.fillRect(7, 11, 6, 7);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A column of 24 px house tiles in the colours given (floors below HOUSE_SOLID, then walls, the door last). */
    static byte[] tiles(int... rgb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(24, 24 * rgb.length, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int k = 0; k < rgb.length; k++)
            for (int y = 0; y < 24; y++)
                for (int x = 0; x < 24; x++) img.setRGB(x, k * 24 + y, x == 0 || y == 0 ? 0x303030 : rgb[k]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A tenth of a second of silence as a WAV (8 kHz, 8 bit, mono), for a sound the client asks for. */
    static byte[] silentWav() {
        int n = 800;
        Out o = out();
        o.raw("RIFF".getBytes()).i(Integer.reverseBytes(36 + n)).raw("WAVEfmt ".getBytes());
        o.i(Integer.reverseBytes(16)).s(Short.reverseBytes((short) 1)).s(Short.reverseBytes((short) 1));
        o.i(Integer.reverseBytes(8000)).i(Integer.reverseBytes(8000)).s(Short.reverseBytes((short) 1)).s(Short.reverseBytes((short) 8));
        o.raw("data".getBytes()).i(Integer.reverseBytes(n));
        for (int k = 0; k < n; k++) o.b(128);
        return o.bytes();
    }

    // ---------------------------------------------------------------- state

    static final class Account {
        String name, password;
        int id, money = START_MONEY, gold, farmMoney;
        short[] worn = new short[0];
        List<Short> owned = new ArrayList<>();
        Set<Integer> friends = new HashSet<>();
        // farm: plots {crop or -1, watered, planted (farm minute), harvested}; seeds, stock (crops
        // and animal products) and goods (id -> count); animals {type or -1 when sold, product ready}
        List<int[]> plots = new ArrayList<>();
        Map<Integer, Integer> seeds = new HashMap<>(), stock = new HashMap<>(), goods = new HashMap<>();
        List<int[]> animals = new ArrayList<>();
        // house: floor/wall tiles and placed furniture {sprite, x, y, transform}
        short[] houseTiles = new short[0];
        int houseFlag, side = 1; // the house street side (1..3) of the player's house
        String boxPassword = "00"; // the house container: its password (a new one: "00") and the items in it
        List<Short> box = new ArrayList<>();
        List<int[]> furniture = new ArrayList<>();
        boolean newsSeen; // the news box (-58) is sent once
    }

    /** One table: seats hold a player id, BOT_ID for the stand-in opponent, or -1. */
    static final class Board {
        int game, room, board, owner = -1, bet = 100, turn = -1, lastPlay = -1;
        String password = "";
        int[] seats;
        boolean[] ready;
        boolean playing;
        List<Integer> deck = new ArrayList<>();
        Map<Integer, List<Integer>> hands = new HashMap<>();
        int[] discards;

        Board(int game, int room, int board) {
            this.game = game;
            this.room = room;
            this.board = board;
            int n = game == 3 || game == 7 ? 4 : 2;
            seats = new int[n];
            ready = new boolean[n];
            discards = new int[n];
            java.util.Arrays.fill(seats, -1);
        }

        int players() {
            int n = 0;
            for (int s : seats) if (s != -1) n++;
            return n;
        }

        int seatOf(int id) {
            for (int i = 0; i < seats.length; i++) if (seats[i] == id) return i;
            return -1;
        }

        /** The next occupied seat's id after the given id. */
        int next(int id) {
            int s = seatOf(id);
            for (int k = 1; k <= seats.length; k++) {
                int t = seats[(s + k) % seats.length];
                if (t != -1) return t;
            }
            return id;
        }
    }

    static Board board(int game, int room, int board) {
        String key = game + "/" + room + "/" + board;
        Board b = boards.get(key);
        if (b == null) boards.put(key, b = new Board(game, room, board));
        return b;
    }

    static Conn online(int id) {
        for (Conn c : conns) if (c.acc != null && c.acc.id == id) return c;
        return null;
    }

    static Account accountById(int id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        return null;
    }

    // ---------------------------------------------------------------- packets

    /** Payload builder: DataOutputStream encoding, as the client's DataStreamHolder. */
    static final class Out {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(buf);

        Out b(int v) { try { d.writeByte(v); } catch (IOException e) { } return this; }
        Out s(int v) { try { d.writeShort(v); } catch (IOException e) { } return this; }
        Out i(int v) { try { d.writeInt(v); } catch (IOException e) { } return this; }
        Out z(boolean v) { try { d.writeBoolean(v); } catch (IOException e) { } return this; }
        Out u(String v) { try { d.writeUTF(v); } catch (IOException e) { } return this; }
        Out raw(byte[] v) { buf.write(v, 0, v.length); return this; }
        byte[] bytes() { return buf.toByteArray(); }
    }

    static Out out() { return new Out(); }

    // ---------------------------------------------------------------- one connection

    static final class Conn implements Runnable {
        final Socket socket;
        InputStream in;
        OutputStream os;
        byte[] key;
        int inPos, outPos;
        Account acc;
        int state = -1, game = -1, x, y, dir, farmOwner, houseOwner, visit;
        /** The mode of the area map last sent (-93), until the client asks for it (-1 [mode]). */
        int mapMode = NO_MAP;
        String area;
        Board table;
        /** Fishing: the keys the prompts of the last bite ask for, and the fish caught. */
        byte[] fishKeys;
        int fishCaught;

        Conn(Socket socket) { this.socket = socket; }

        public void run() {
            try {
                in = socket.getInputStream();
                os = socket.getOutputStream();
                while (true) {
                    int type = read();
                    int len = (read() << 8) | read();
                    byte[] payload = new byte[len];
                    for (int k = 0; k < len; k++) payload[k] = (byte) read();
                    if ((byte) type == (byte) 229) {
                        sendKey();
                        synchronized (LOCK) { if (!conns.contains(this)) conns.add(this); }
                        continue;
                    }
                    synchronized (LOCK) {
                        try {
                            handle((byte) type, new DataInputStream(new ByteArrayInputStream(payload)));
                        } catch (Exception e) {
                            System.out.println("request " + (byte) type + ": " + e);
                        }
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            synchronized (LOCK) {
                leaveArea();
                leaveTable();
                conns.remove(this);
            }
            try { socket.close(); } catch (IOException e) { }
        }

        /** Reads one byte, decoding it once the key is in (PacketReader/decryptByte, own cursor). */
        int read() throws IOException {
            int v = in.read();
            if (v < 0) throw new IOException("closed");
            if (key != null) {
                v = (v ^ key[inPos++]) & 0xFF;
                inPos %= key.length;
            }
            return v;
        }

        /** Answers 229 in plain: [b n][n bytes]; the client chains key[i] ^= key[i-1]. */
        synchronized void sendKey() throws IOException {
            byte[] k = new byte[8];
            RND.nextBytes(k);
            byte[] wire = new byte[k.length];
            wire[0] = k[0];
            for (int j = 1; j < k.length; j++) wire[j] = (byte) (k[j] ^ k[j - 1]);
            os.write(new byte[] {(byte) 229, 0, (byte) (wire.length + 1), (byte) wire.length});
            os.write(wire);
            os.flush();
            key = k;
            inPos = 0;
            outPos = 0;
        }

        /** Sends a frame; every byte (type, length, payload) XORed with the next key byte. */
        synchronized void send(int type, Out o) {
            byte[] p = o == null ? new byte[0] : o.bytes();
            byte[] f = new byte[p.length + 3];
            f[0] = (byte) type;
            f[1] = (byte) (p.length >> 8);
            f[2] = (byte) p.length;
            System.arraycopy(p, 0, f, 3, p.length);
            if (key != null) for (int j = 0; j < f.length; j++) {
                f[j] ^= key[outPos++];
                outPos %= key.length;
            }
            try {
                os.write(f);
                os.flush();
            } catch (IOException e) {
                // the reader thread sees the close
            }
        }

        int id() { return acc == null ? 0 : acc.id; }

        String name() { return acc == null ? "" : acc.name; }

        // ------------------------------------------------------------ dispatch

        void handle(byte t, DataInputStream r) throws IOException {
            if (acc == null) {
                switch (t) {
                    case 4: { // LoginAction: [U name "\n" password]
                        String s = r.readUTF();
                        int nl = s.indexOf('\n');
                        login(nl < 0 ? s : s.substring(0, nl), nl < 0 ? "" : s.substring(nl + 1));
                        return;
                    }
                    case -4: login(r.readUTF(), r.available() > 0 ? r.readUTF() : ""); return;
                    case -52: register(r.readUTF(), r.available() > 0 ? r.readUTF() : ""); return;
                    default: send(-5, out().u("Log in first.")); return;
                }
            }
            if (state == 3 && table(t, r)) return;
            if (state == 10 && farm(t, r)) return;
            if (state != 10 && farmFromOutside(t, r)) return;
            if (house(t, r)) return;
            world(t, r);
        }

        // ------------------------------------------------------------ login, character, modes

        void login(String name, String password) {
            Account a = accounts.get(name.toLowerCase());
            if (a == null) {
                a = newAccount(name, password);
            } else if (!a.password.equals(password)) {
                send(-5, out().u("Wrong password."));
                return;
            }
            acc = a;
            state = -1;
            Out o = out().i(a.id).b(a.worn.length);
            for (short w : a.worn) o.s(w);
            // The first byte is the body (Unit.effectLevel): 0 = no character yet (the client opens the creation).
            o.b(a.worn.length > 0 ? 1 : 0).b(0).b(0).i(a.money).b(0).b(0).b(0).b(0).b(0).i(a.gold).b(0);
            for (int k = 0; k < a.worn.length; k++) o.b(1).u("");
            o.s(-1).b(0).b(GIFTS.length);
            for (int k = 0; k < GIFTS.length; k++) o.s(k + 1).u(GIFTS[k]).s(k);
            send(-4, o.z(true));
            send(-42, records());
        }

        /**
         * The record cells (-42): [b n][n x (s 0, U title, U name, U author = URL, U link = text, U summary = title,
         * b points, points x (b level, b x, b y))][n x b index: an item, or -1]: the RECORDS of region 11, then the
         * NOTICES, one of each in every city area, row 1, columns 3 and 7 (between the friend list, the clothes shop
         * and the building shop), whose indices 0 and 1 are their notices (103).
         */
        Out records() {
            String[][] texts = {{"Item " + RECORD_ITEM, "Item", "", "", ""}, {"Web page", "Web", "http://localhost/news", "", ""},
                    {"Help", "Help", "", "A record cell of the stand-in server: its Use shows this text.", "Help"}};
            Out o = out().b(RECORDS.length + NOTICES.length);
            for (int[] rc : RECORDS) {
                o.s(0);
                for (String t : texts[rc[0]]) o.u(t);
                o.b(1).b(RECORD_AREA + 1).b(rc[1]).b(rc[2]);
            }
            int[] areas = {10, 12, 13, 14, 18, 21};
            for (int k = 0; k < NOTICES.length; k++) {
                o.s(0).u(NOTICES[k]).u(NOTICES[k]).u("").u("").u("").b(areas.length);
                for (int level : areas) o.b(level).b(3 + 4 * k).b(1);
            }
            for (int[] rc : RECORDS) o.b(rc[0] == 0 ? RECORD_ITEM : -1);
            for (int k = 0; k < NOTICES.length; k++) o.b(k);
            return o;
        }

        Account newAccount(String name, String password) {
            Account a = new Account();
            a.name = name;
            a.password = password;
            a.id = nextId++;
            for (int k = 0; k < 6; k++) a.plots.add(new int[] {-1, 0, 0, 0});
            accounts.put(name.toLowerCase(), a);
            return a;
        }

        void register(String name, String password) {
            if (name.length() == 0 || accounts.containsKey(name.toLowerCase())) {
                send(-9, out().u("This name is taken."));
                return;
            }
            Account a = newAccount(name, password);
            send(-52, out().u(a.name).i(a.id));
        }

        /** The buildings (-15, as ItemTable.onBuildingsPacket reads them): [s n][n x (s id, i list, U name)]. */
        Out buildings() {
            Out o = out().s(BUILDINGS.length);
            for (int[] bd : BUILDINGS) o.s(bd[0]).i(bd[1]).u("Building " + bd[0]);
            return o;
        }

        /**
         * Item definitions (-41, as ItemTable.parseItems reads them): two worn items of each
         * category the creation screen offers (CATEGORIES), for both bodies (bodyType 0),
         * id = group = CLOTHES; each of the 15 frames a unit draws is a region of UNIT_BOXES (UNIT_FRAME_BOX),
         * its bottom centre on the unit's position.
         */
        Out wornItems() {
            Out o = out().s(CATEGORIES.length * 2 + SHOP.length + FACES + 2);
            for (int k = 0; k < CATEGORIES.length * 2 + SHOP.length; k++) {
                // the shop's items (SHOP: id, type = picker mode or 99 lucky draw, category, coins, gold)
                int[] sh = k < CATEGORIES.length * 2 ? new int[] {CLOTHES[k], 0, CATEGORIES[k / 2], 0, 0} : SHOP[k - CATEGORIES.length * 2];
                o.b(0).s(sh[0]).s(sh[1] == 0 ? 0 : -1).b(sh[2]).b(sh[1]).s(0).s(-1).i(sh[3]).i(sh[4]).u("Item " + sh[0]).b(sh[0]);
                o.b(15);
                for (int f = 0; f < 15; f++) {
                    int[] u = UNIT_BOXES[UNIT_FRAME_BOX[f]];
                    // a shop's item stands 6 px above the box, so that one bought and worn is seen
                    o.s(1 + FURNITURE.length + UNIT_FRAME_BOX[f]).b(-u[0] / 2).b(-u[1] - (k < CATEGORIES.length * 2 ? 0 : 6));
                }
                o.b(0);
            }
            // item 0 (the Faces list draws its icon, region 0, under each face), the faces 4..12
            // and the blink 606, in category 40; frame 0 puts them in a list's row as in the world
            int face = 1 + FURNITURE.length + UNIT_BOXES.length;
            for (int k = -1; k <= FACES; k++) {
                int id = k < 0 ? 0 : k < FACES ? 4 + k : 606;
                o.b(0).s(id).s(0).b(40).b(0).s(k < 0 ? 0 : face + k).s(-1).i(0).i(0).u("Face " + id).b(0).b(15);
                for (int f = 0; f < 15; f++) {
                    int[] u = UNIT_BOXES[UNIT_FRAME_BOX[f]];
                    o.s(k < 0 ? 0 : face + k).b(k < 0 ? -FACE_W / 2 : u[0] / 2 - FACE_W / 2).b(-u[1] + (k < 0 ? 1 : 2));
                }
                o.b(0);
            }
            return o;
        }

        /** Character creation (-35): the chosen items, [b n][n x s itemId]. */
        void createCharacter(DataInputStream r) throws IOException {
            if (r.available() > 0) {
                int n = r.readByte();
                short[] w = new short[Math.max(n, 0)];
                for (int k = 0; k < w.length && r.available() >= 2; k++) w[k] = r.readShort();
                acc.worn = w;
            }
            send(-35, out().z(true));
            if (!acc.newsSeen) { // the news box, once an account, over the city map the creation opens: -58 [b 1 picture][s id][s len][png][U title][U text]
                acc.newsSeen = true;
                send(-58, out().b(1).s(0).s(blankPng.length).raw(blankPng).u("News")
                        .u("The stand-in server has no news of its own.\n\u00b50,17,0\u00b5\nIts pictures are blank."));
            }
        }

        /** requestScreen(n): -1 [b n]; leaving a mode leaves its area or table. */
        void switchState(int n) {
            if (n != 3) leaveTable();
            leaveArea();
            state = n;
            if (n == 11) houseOwner = visit != 0 ? visit : id();
            if (n == 10) farmOwner = id();
            visit = 0;
            send(-1, out().b(n));
        }

        // ------------------------------------------------------------ world area (9, 10, 11)

        /** 50 [b map][b sub][s x][s y]: enter an area; others there see the arrival (51). */
        void enterArea(int map, int sub, int px, int py) {
            x = px;
            y = py;
            joinArea(map == 21 ? "house" + (houseOwner == 0 ? id() : houseOwner)
                    : map == 25 ? "farm" + (farmOwner == 0 ? id() : farmOwner) : "map" + map);
            send(50, units(out().b(map).b(0).s(px).s(py)));
            // the city areas have music: track "1" (/snd/1.mid in the game), looping
            if (map != 21 && map != 25) send(-50, out().u("1").b(0));
        }

        /**
         * The sub-area map of a zone (-92 as MainMessageHandler reads it): [b mode = the zone][i n][n png][i cells][b cols]
         * [cells: frame 0 of the blank picture][b points][points x (b area, s icon -1, U label, b column, b row)].
         */
        void subAreaMap(int zone, int px, int py) throws IOException {
            x = px;
            y = py;
            byte[] picture = png(32, 32);
            int[] areas = ZONE_AREAS.get(zone);
            Out o = out().b(zone).i(picture.length).raw(picture).i(12 * 12).b(12);
            for (int k = 0; k < 12 * 12; k++) o.b(0);
            o.b(areas.length);
            // each point is labelled as the banner of its area reads (the area's level, one more than its map)
            for (int k = 0; k < areas.length; k++) o.b(areas[k]).s(-1).u("Area " + (areas[k] + 1)).b(3 + k * 5).b(9 - k * 4);
            send(-92, o);
        }

        /** Moves into an area; the others there see the arrival (51 as CityPacketHandler reads it). */
        void joinArea(String key) {
            if (key.equals(area)) return;
            leaveArea();
            area = key;
            Out me = out().i(id()).u(name()).b(acc.worn.length);
            for (short w : acc.worn) me.s(w);
            me.s(x).s(y).b(0).b(100).s(-1);
            toArea(51, me, false);
        }

        /** The others in the area and the resident in its own, as MainMessageHandler.readAreaUnits reads them. */
        Out units(Out o) {
            List<Conn> others = inArea(false);
            boolean resident = ("map" + RESIDENT_AREA).equals(area);
            int n = others.size() + (resident ? 1 : 0);
            o.b(n);
            for (Conn c : others) {
                o.i(c.id()).u(c.name()).b(c.acc.worn.length);
                for (short w : c.acc.worn) o.s(w);
                o.s(c.x).s(c.y).b(0);
            }
            if (resident) {
                o.i(RESIDENT_ID).u("Resident").b(BOT_WORN.length);
                for (short w : BOT_WORN) o.s(w);
                o.s(RESIDENT_X).s(RESIDENT_Y).b(0);
            }
            for (int k = 0; k < n; k++) o.b(0);
            for (int k = 0; k < n; k++) o.b(100);
            for (int k = 0; k < n; k++) o.s(-1);
            return o.b(0).b(0);
        }

        void leaveArea() {
            if (area != null) {
                toArea(53, out().i(id()), false);
                area = null;
            }
        }

        List<Conn> inArea(boolean self) {
            List<Conn> l = new ArrayList<>();
            if (area != null) for (Conn c : conns) if (area.equals(c.area) && (self || c != this)) l.add(c);
            return l;
        }

        void toArea(int type, Out o, boolean self) {
            for (Conn c : inArea(self)) c.send(type, o);
        }

        /** Requests of the world, the social flows and the requests that no mode owns. */
        void world(byte t, DataInputStream r) throws IOException {
            switch (t) {
                case -1: {
                    byte n = r.readByte();
                    if (n == mapMode) { // loadMapData asks for the mode of the map it got (-93): its tileset, -94 [b mode][png]
                        mapMode = NO_MAP;
                        send(-94, out().b(n).raw(editTilesPng));
                        return;
                    }
                    switchState(n);
                    return;
                }
                case -93: { // the area map in a mode [b mode]: -93 [b area 0][b mode][s 0][b width][s n][n tiles, all floor][b 0 icons][s 0 no image][s 0 no objects]
                    mapMode = r.readByte();
                    Out o = out().b(0).b(mapMode).s(0).b(EDIT_W).s(EDIT_W * EDIT_H);
                    for (int k = 0; k < EDIT_W * EDIT_H; k++) o.b(0);
                    send(-93, o.b(0).s(0).s(0));
                    return;
                }
                case -35: createCharacter(r); return;
                case -11: // hello: the data download: the worn items (-41) that the character creation offers, then the end (-11)
                    send(-40, unitRegions(furnitureRegions(out().s(1 + FURNITURE.length + UNIT_BOXES.length + FACES + 1).s(0).s(0).s(0).s(16).s(16)))); // region 0: image set 0, 16 x 16; 1..: the house shop (image set 1); then the unit boxes and faces
                    send(-37, out().s(0).raw(unitPng)); // image set 0
                    sendFurniture();
                    send(-41, wornItems());
                    send(-15, buildings());
                    send(-11, out().b(0).s(0).s(0).s(0).s(0).s(0).b(0).i(0));
                    return;
                case -14: send(-14, out().s(r.readShort()).s(0).s(0)); return;
                case -15: send(-15, buildings()); return;
                case -16: case -37: case -40: case -41: send(t, out()); return;
                case -96: // leaving the lobby ends the session's login: a login that follows on this connection is a new one
                    leaveTable();
                    leaveArea();
                    acc = null;
                    send(-96, out());
                    return;
                case 50: { // from an area, a door to a zone of several areas answers with its sub-area map, whose Back returns to the area
                    byte map = r.readByte(), sub = r.readByte();
                    short px = r.readShort(), py = r.readShort();
                    if (area != null && ZONE_AREAS.containsKey((int) map)) subAreaMap(map, px, py);
                    else enterArea(map, sub, px, py);
                    return;
                }
                case -92: { // a point of the sub-area map [b zone][b area]: enter the area
                    int[] areas = ZONE_AREAS.get((int) r.readByte());
                    byte chosen = r.readByte();
                    if (areas != null) for (int a : areas) if (a == chosen) enterArea(a, 0, x, y);
                    return;
                }
                case 54: // walk [s x][s y][b dir]
                    x = r.readShort();
                    y = r.readShort();
                    dir = r.readByte();
                    toArea(54, out().i(id()).s(x).s(y).b(dir), false);
                    return;
                case 55: case 77: toArea(t, out().i(id()).u(r.readUTF()), true); return;
                case 57: toArea(57, out().i(id()).b(r.readByte()), false); return;
                case 58: { // gift [i target][s item][b currency]
                    int target = r.readInt();
                    short item = r.readShort();
                    byte cur = r.readByte();
                    Out o = out().i(id()).i(target).s(item).i(1).b(cur);
                    send(58, o);
                    Conn c = online(target);
                    if (c != null && c != this) c.send(58, o);
                    return;
                }
                case 59: { // action on a player [i target][s action]
                    int target = r.readInt();
                    short action = r.readShort();
                    // the last field is how long (ticks) both show the action (a kiss, 101)
                    toArea(59, out().i(id()).i(target).s(action).s(40), true);
                    return;
                }
                case -21: { // friend request [i target]
                    Conn c = online(r.readInt());
                    if (c == null) send(-9, out().u("That player is not online."));
                    else c.send(-21, out().i(id()).u(name()).u(name() + " asks to be your friend."));
                    return;
                }
                case -19: { // answer [i requester][z accept]
                    int from = r.readInt();
                    boolean yes = r.readBoolean();
                    Account other = accountById(from);
                    if (other == null) return;
                    if (yes) {
                        acc.friends.add(other.id);
                        other.friends.add(acc.id);
                        send(-19, out().i(other.id).u(other.name).z(true).u(other.name + " is now your friend."));
                    }
                    Conn c = online(from);
                    if (c != null) c.send(-19, out().i(id()).u(name()).z(yes)
                            .u(name() + (yes ? " is now your friend." : " refused your friend request.")));
                    return;
                }
                case -18: friendList(); return;
                case -6: { // private message [i peer][U text]
                    int peer = r.readInt();
                    String text = r.readUTF();
                    Conn c = online(peer);
                    if (c == null) send(-9, out().u("That player is not online."));
                    else c.send(-6, out().i(id()).u(name()).u(text));
                    return;
                }
                case 34: { // player info [i id]
                    Account a = accountById(r.readInt());
                    if (a == null) send(34, out().i(-1));
                    else send(34, out().i(a.id).u(a.name).i(a.money).s(0).i(0).i(0).i(0).i(0).i(0));
                    return;
                }
                case -22: { // status [i id]
                    int who = r.readInt();
                    send(-22, out().i(who).b(0).b(0).b(0).b(0).b(0).b(0).b(0));
                    return;
                }
                case -68: { // visit: [b mode][i player]; mode 0 asks, 1 lets in
                    byte mode = r.readByte();
                    Conn c = online(r.readInt());
                    if (c != null) {
                        if (mode == 1) c.visit = id();
                        c.send(-68, out().b(mode).i(id()));
                    }
                    return;
                }
                case -38: { // use a slot/consumable [s slot]
                    short slot = r.readShort();
                    for (int[] bd : BUILDINGS) if (bd[0] == slot) {
                        if (acc.money < bd[2]) {
                            send(-9, out().u("Not enough coins."));
                            slot = -1;
                        } else {
                            acc.money -= bd[2];
                        }
                    }
                    Out o = out().s(slot);
                    if (slot != -1) o.i(acc.money);
                    send(-38, o);
                    return;
                }
                case -24: { // buy an item [s item][b currency]: the client wears it at once
                    short item = r.readShort();
                    byte cur = r.readByte();
                    int[] sh = shopItem(item);
                    int price = sh == null ? 0 : sh[cur == 2 ? 4 : 3];
                    if (sh == null || price <= 0 || (cur == 2 ? acc.gold : acc.money) < price) {
                        send(-24, out().s(-1).u(sh == null || price <= 0 ? "Not for sale." : cur == 2 ? "Not enough gold." : "Not enough coins."));
                        return;
                    }
                    if (cur == 2) acc.gold -= price; else acc.money -= price;
                    acc.owned.add(item);
                    send(-24, out().s(item).i(cur == 2 ? acc.gold : acc.money).b(cur == 2 ? 2 : 1).u("Bought."));
                    wear(item, false);
                    return;
                }
                case -80: { // icon of an id [s id]
                    short idx = r.readShort();
                    send(-80, out().s(idx).s(blankPng.length).raw(blankPng));
                    return;
                }
                // fishing: cast (86), keys entered (84), pull/undo (85), leave (82)
                case 86: {
                    toArea(82, out().i(id()), true);
                    send(86, out().z(true));
                    final Conn me = this;
                    TIMER.schedule(new TimerTask() {
                        public void run() {
                            synchronized (LOCK) { me.bite(); }
                        }
                    }, 2000);
                    return;
                }
                case 84: { // the keys entered [z][b n][n keys]: all as asked is a catch (0), else a miss (-1)
                    r.readBoolean();
                    byte[] keys = new byte[r.readByte()];
                    r.readFully(keys);
                    boolean caught = fishKeys != null && java.util.Arrays.equals(keys, fishKeys);
                    fishKeys = null;
                    if (caught) fishCaught++;
                    toArea(84, out().i(id()).s(caught ? 0 : -1), true);
                    toArea(85, out().i(id()), true);
                    // the result panel: level 1, 0 %, the fish caught so far, no prize item
                    send(88, out().i(id()).b(1).b(0).i(fishCaught).s(-1));
                    return;
                }
                case 85: case 82: toArea(85, out().i(id()), true); return;
                // recharge is billing: always unpaid
                case -23: rechargeMenu(); return;
                case -76: case -91: case 111: send(-9, out().u(UNPAID)); return;
                case 100: { // lucky wheel [s item][s angle]: three random prizes, as -64 ItemData reads them
                    int[] sh = shopItem(r.readShort());
                    if (sh == null || sh[1] != 99 || acc.money < sh[3]) {
                        send(-9, out().u(sh == null || sh[1] != 99 ? "Not a lucky draw." : "Not enough coins."));
                        return;
                    }
                    acc.money -= sh[3];
                    send(-33, out().i(-sh[3]).b(1));
                    Out o = out().i(id()).s(0).b(3);
                    for (int k = 0; k < 3; k++) { // the prizes go to the purses as the client adds them
                        int kind = 2 + RND.nextInt(3), amount = 10 * (1 + RND.nextInt(10));
                        if (kind == 2) acc.money += amount;
                        if (kind == 4) acc.gold += amount;
                        o.b(kind).i(amount);
                    }
                    send(-64, o);
                    return;
                }
                case 101: { // change password [U old][U new]
                    String old = r.readUTF(), pw = r.readUTF();
                    if (!old.equals(acc.password)) {
                        send(-9, out().u("Wrong password."));
                    } else {
                        acc.password = pw;
                        send(-9, out().u("Password changed."));
                    }
                    return;
                }
                case 102: { // sell an item [s item][i amount]
                    Short item = r.readShort();
                    acc.owned.remove(item);
                    short[] w = acc.worn;
                    for (int k = 0; k < w.length; k++) if (w[k] == item) {
                        acc.worn = new short[w.length - 1];
                        System.arraycopy(w, 0, acc.worn, 0, k);
                        System.arraycopy(w, k + 1, acc.worn, k, w.length - k - 1);
                        break;
                    }
                    int[] sh = shopItem(item); // sold for half its price in coins; 10 for the items one starts with
                    int value = sh == null ? 10 : sh[3] / 2;
                    acc.money += value;
                    if (value > 0) send(-33, out().i(value).b(1));
                    send(-9, out().u("Sold."));
                    return;
                }
                case 6: { // warehouse [U]: the bag (worn, the client's own list) and the items owned but not worn (-47)
                    r.readUTF();
                    List<Short> ids = new ArrayList<>(acc.owned);
                    for (short w : acc.worn) ids.remove((Short) w);
                    Out o = out().s(ids.size());
                    for (short id : ids) o.s(id).b(0).u("");
                    send(-47, o);
                    return;
                }
                case 3: { // items: the lucky draws on offer, as an item picker of category 99 (-49)
                    Out o = out().b(99).u("Items").s(1);
                    for (int[] sh : SHOP) if (sh[1] == 99) o.s(sh[0]);
                    send(-49, o);
                    return;
                }
                case 70: { // transfer [i amount][b dir]: 1 main -> farm account, 0 farm -> main
                    int amount = r.readInt();
                    boolean toFarm = r.readByte() == 1;
                    if (amount <= 0 || (toFarm ? acc.money : acc.farmMoney) < amount) {
                        send(-9, out().u("Not enough money in that account."));
                        return;
                    }
                    acc.money += toFarm ? -amount : amount;
                    acc.farmMoney += toFarm ? amount : -amount;
                    send(-33, out().i(toFarm ? -amount : amount).b(1));
                    send(-9, out().u("Moved " + amount + ". Main account: " + acc.money + ", farm account: " + acc.farmMoney + "."));
                    return;
                }
                case 2: r.readUTF(); send(-9, out().u("The stand-in server sends no SMS.")); return; // invite by SMS [U number]
                case -81: { // a list page [i id][b kind][i value] -> -81 [U "id-kind-value"][empty page]
                    int pid = r.readInt();
                    byte kind = r.readByte();
                    int value = r.readInt();
                    send(-81, out().u(pid + "-" + kind + "-" + value).u("").i(pid).b(0).b(kind).s(0).b(0));
                    return;
                }
                case 104: { // page action [i type][b kind][i index][b mode]
                    int pid = r.readInt();
                    byte kind = r.readByte();
                    int index = r.readInt();
                    send(-81, out().u(pid + "-" + kind + "-" + index).u("").i(pid).b(0).b(kind).s(0).b(0));
                    return;
                }
                case 114: { // [s item][b mode] from the bag/warehouse: 1 "use" = wear an owned item, 0 = send a worn one to the warehouse
                    short item = r.readShort();
                    if (r.readByte() == 1 && acc.owned.contains(item)) {
                        wear(item, false);
                        send(-48, out().i(id()).s(item));
                    } else {
                        takeOff(item, true);
                    }
                    return;
                }
                case 103: { // a record used [i index]: the notice points' 0 a dialog whose OK shows a titled text (-54 [U message][U title][U text]),
                    // 1 a question whose Yes opens a link (-7 [U message][U command]); an item is put on, or taken off when worn
                    // (-48, as CityMapScreen.onItemUse toggles it)
                    int index = r.readInt();
                    if (index == 0) send(-54, out().u("A notice for you.").u("Notice").u("The stand-in server keeps no notices: this is its own placeholder text."));
                    else if (index == 1) send(-7, out().u("Open the stand-in server's web page?").u("http://localhost/"));
                    else {
                        short item = (short) index;
                        boolean worn = false;
                        for (short w : acc.worn) worn |= w == item;
                        if (worn) {
                            takeOff(item, true);
                            return;
                        }
                        wear(item, true);
                    }
                    return;
                }
                case 107: case 110: // hotspot, team
                    send(-9, out().u("The stand-in server has nothing here."));
                    return;
                // answers to prompts or data the stand-in never sends, and notices without a reply
                case -51: send(-51, out().b(r.readByte()).raw(silentWav)); return; // a sound the client lacks
                case -83: { // a gift of the login's list [i gift][i unit]: both hear of it as 58's message form
                    int gift = r.readInt() - 1;
                    Conn c = online(r.readInt());
                    if (c == null || gift < 0 || gift >= GIFTS.length) {
                        send(-9, out().u("That player is not online."));
                        return;
                    }
                    send(58, out().i(id()).i(c.id()).s(-1).u("You gave " + c.name() + ": " + GIFTS[gift]).i(0).b(0));
                    if (c != this) c.send(58, out().i(id()).i(c.id()).s(-1).u(name() + " gave you: " + GIFTS[gift]).i(0).b(0));
                    return;
                }
                case 89: { // the player menu's trade [b 0][i target]: the target gets it as an options menu (-77 [i from][b 89][U][b n][n x U])
                    r.readByte();
                    Conn c = online(r.readInt());
                    if (c == null || c == this) send(-9, out().u("That player is not online."));
                    else c.send(-77, out().i(id()).b(89).u(name() + " offers you a trade.").b(2).u("Accept").u("Refuse"));
                    return;
                }
                case -77: { // an options menu answered [i unit][b kind][b option]: the trade's answer, to both
                    Conn c = online(r.readInt());
                    byte kind = r.readByte(), option = r.readByte();
                    if (c == null || kind != 89) return;
                    String answer = option == 0 ? "accepted" : "refused";
                    c.send(-9, out().u(name() + " " + answer + " your trade."));
                    send(-9, out().u("You " + answer + " " + c.name() + "'s trade."));
                    return;
                }
                case -69: case -72: case -60: case -53: case -90:
                case 17: case 18: case 20: case 21: case 105: case 106: case 108: case 109: case 112: case -78: case 60:
                    return;
                default:
                    System.out.println("no reply for request " + t + " (state " + state + ")");
            }
        }

        /** Puts the item on, in place of the one worn in its category; -48 toggles each change for the others, and for this player too when self is set. */
        void wear(short item, boolean self) {
            for (short w : acc.worn) if (w == item) return;
            for (short w : acc.worn.clone()) if (category(w) == category(item)) takeOff(w, self);
            short[] w = java.util.Arrays.copyOf(acc.worn, acc.worn.length + 1);
            w[w.length - 1] = item;
            acc.worn = w;
            toArea(-48, out().i(id()).s(item), self);
        }

        /** Takes a worn item off; it stays owned (the warehouse lists it). */
        void takeOff(short item, boolean self) {
            short[] w = acc.worn;
            for (int k = 0; k < w.length; k++) if (w[k] == item) {
                acc.worn = new short[w.length - 1];
                System.arraycopy(w, 0, acc.worn, 0, k);
                System.arraycopy(w, k + 1, acc.worn, k, w.length - k - 1);
                if (!acc.owned.contains(item)) acc.owned.add(item);
                toArea(-48, out().i(id()).s(item), self);
                return;
            }
        }

        /** The category (slot) of an item: the starting items (CLOTHES) two a category (CATEGORIES), then the shop's. */
        static int category(int item) {
            for (int k = 0; k < CLOTHES.length; k++) if (CLOTHES[k] == item) return CATEGORIES[k / 2];
            int[] sh = shopItem(item);
            return sh == null ? -1 : sh[2];
        }

        /** The bite: the slot turns active (87) and the key prompt plays (91). */
        void bite() {
            if (area == null || !conns.contains(this)) return;
            toArea(87, out().i(id()).b(1), false); // the others' view of the bite (the caster's line is its own)
            send(-51, out().b(1)); // the bite's sound, sample 1 (the client asks for it once: -51 [b 1])
            // three key prompts, 2 s each: up, right, down; kept to judge the answer (84)
            Out o = out().i(id()).s(0).s(2000).b(3);
            fishKeys = new byte[] {2, 3, 4};
            for (int k = 0; k < 3; k++) o.s(arrowPng[fishKeys[k]].length).raw(arrowPng[fishKeys[k]]);
            toArea(91, o, true);
        }

        void friendList() {
            Out o = out().u("friendlist").u("Friends").i(0).b(1).b(0).s(acc.friends.size());
            for (int f : acc.friends) {
                Account a = accountById(f);
                o.b(a.worn.length);
                for (short w : a.worn) o.s(w);
                o.i(a.id).s(-1).u(a.name).u(online(a.id) != null ? "online" : "offline");
            }
            o.b(0);
            send(-81, o);
        }

        void rechargeMenu() {
            Out o = out();
            o.u("Card").u("napthe:").u("").u("napthe:");
            o.u("Server").u("ServerNap:1").u("").u("ServerNap:1");
            o.u("Package").u("1").u("").u("1");
            o.u("Web page").u("web").u("").u("http://localhost/recharge?name=@username");
            send(-23, o);
        }

        // ------------------------------------------------------------ game lobby and tables (state 3)

        boolean table(byte t, DataInputStream r) throws IOException {
            switch (t) {
                case 61: game = r.readByte(); send(61, out().b(game)); return true;
                case 6: { // room list: [b kind][b level][b 0][b players]
                    Out o = out();
                    for (int room = 0; room < ROOMS; room++) {
                        int n = 0;
                        for (int b = 0; b < BOARDS; b++) n += board(game, room, b).players();
                        o.b(room).b(room).b(0).b(n);
                    }
                    send(6, o);
                    return true;
                }
                case 7: boardList(r.readByte()); return true;
                case 8: join(r.readByte(), r.readByte(), r.available() > 0 ? r.readUTF() : ""); return true;
                case 28: { // auto-find a board
                    for (int b = 0; b < BOARDS; b++) {
                        Board bd = board(game, 0, b);
                        if (!bd.playing && bd.password.isEmpty() && bd.seatOf(-1) != -1) {
                            join(0, b, "");
                            return true;
                        }
                    }
                    send(-9, out().u("No free board."));
                    return true;
                }
            }
            Board b = table;
            if (b == null || !tableType(t)) return false;
            byte room = r.readByte(), bd = r.readByte();
            switch (t) {
                case 9: toTable(9, out().b(room).b(bd).i(id()).u(r.readUTF()), false); return true;
                case 16: {
                    boolean on = r.readBoolean();
                    b.ready[b.seatOf(id())] = on;
                    toTable(16, out().i(id()).z(on), true);
                    return true;
                }
                case 19: {
                    int bet = r.readInt();
                    if (id() != b.owner || bet < 0) return true;
                    b.bet = bet;
                    java.util.Arrays.fill(b.ready, false);
                    toTable(19, out().b(room).b(bd).i(bet), true);
                    botReady(b);
                    return true;
                }
                case 18: {
                    b.password = r.readUTF();
                    send(-9, out().u("Password set."));
                    return true;
                }
                case 56: r.readByte(); return true; // number of players: seats stay as the game has them
                case 11: { // kick [i id]
                    int who = r.readInt();
                    if (id() != b.owner || who == id()) return true;
                    toTable(11, out().b(room).b(bd).i(who), true);
                    int s = b.seatOf(who);
                    if (s >= 0) {
                        b.seats[s] = -1;
                        b.ready[s] = false;
                    }
                    Conn c = online(who);
                    if (c != null && c.table == b) c.table = null;
                    return true;
                }
                case 15: leaveTable(); return true; // the client then asks for the board list (7)
                case 20: start(b); return true;
                case 53: return true; // deal acknowledged
            }
            if (b.game == 3) return tienLen(b, t, r);
            if (b.game == 7) return phom(b, t, r);
            return boardGame(b, t, r);
        }

        /** The requests that start with [RB] (GameConnection.beginPacket). */
        static boolean tableType(int t) {
            switch (t) {
                case 9: case 11: case 15: case 16: case 18: case 19: case 20: case 21: case 22:
                case 49: case 53: case 56: case 63: case 64: case 65: case 67: case 68:
                    return true;
                default:
                    return false;
            }
        }

        void boardList(int room) {
            Out o = out().b(room);
            for (int i = 0; i < BOARDS; i++) {
                Board b = board(game, room, i);
                o.b(i).b(b.players() | (b.seats.length << 4)).b((b.password.isEmpty() ? 0 : 1) | (b.playing ? 2 : 0)).i(b.bet);
            }
            send(7, o);
        }

        void seat(Out o, int id) {
            if (id == -1) {
                o.i(-1);
                return;
            }
            Account a = id == BOT_ID ? null : accountById(id);
            o.i(id).u(a == null ? "Stand-in" : a.name).i(a == null ? START_MONEY : a.money);
            short[] w = a == null ? BOT_WORN : a.worn;
            o.b(w.length);
            for (short s : w) o.s(s);
            Board b = table;
            o.i(0).z(b.ready[b.seatOf(id)]).s(-1);
        }

        /** 8 [b room][b board][U password]: seat the player, with one ready stand-in opponent. */
        void join(int room, int bd, String password) {
            Board b = board(game, room, bd);
            if (!b.password.isEmpty() && !b.password.equals(password)) {
                send(-9, out().u("Wrong password."));
                return;
            }
            if (b.playing) {
                send(-9, out().u("The game has started."));
                return;
            }
            int free = b.seatOf(-1);
            if (free == -1 && b.seatOf(BOT_ID) != -1) { // a second player takes the stand-in's seat
                free = b.seatOf(BOT_ID);
                toTable(b, 14, out().i(BOT_ID).i(b.owner), -1);
                b.seats[free] = -1;
            }
            if (free == -1) {
                send(-9, out().u("The board is full."));
                return;
            }
            leaveTable();
            table = b;
            b.seats[free] = id();
            b.ready[free] = false;
            if (b.owner == -1 || b.owner == BOT_ID) b.owner = id();
            if (b.seatOf(BOT_ID) == -1 && b.players() == 1) {
                int s = b.seatOf(-1);
                b.seats[s] = BOT_ID;
                b.ready[s] = true;
            }
            Out o = out().b(room).b(bd).i(b.owner).i(b.bet);
            for (int s : b.seats) seat(o, s);
            send(8, o);
            Account a = acc;
            Out j = out().b(free).i(a.id).u(a.name).i(a.money).b(a.worn.length);
            for (short w : a.worn) j.s(w);
            j.i(0).s(-1);
            toTable(12, j, false);
        }

        void botReady(Board b) {
            if (b.seatOf(BOT_ID) != -1) {
                b.ready[b.seatOf(BOT_ID)] = true;
                toTable(b, 16, out().i(BOT_ID).z(true), -1);
            }
        }

        void leaveTable() {
            Board b = table;
            if (b == null) return;
            table = null;
            int s = b.seatOf(id());
            if (s >= 0) {
                b.seats[s] = -1;
                b.ready[s] = false;
            }
            boolean anyone = false;
            for (int p : b.seats) if (p != -1 && p != BOT_ID) anyone = true;
            if (!anyone) { // the stand-in leaves with the last player
                java.util.Arrays.fill(b.seats, -1);
                b.owner = -1;
                b.playing = false;
                b.password = "";
                return;
            }
            if (b.owner == id()) for (int p : b.seats) if (p != -1 && p != BOT_ID) { b.owner = p; break; }
            toTable(b, 14, out().i(id()).i(b.owner), -1);
        }

        /** Sends to the real players at this connection's table. */
        void toTable(int type, Out o, boolean self) {
            if (table != null) toTable(table, type, o, self ? -1 : id());
        }

        static void toTable(Board b, int type, Out o, int except) {
            for (int p : b.seats) {
                if (p == -1 || p == BOT_ID || p == except) continue;
                Conn c = online(p);
                if (c != null && c.table == b) c.send(type, o);
            }
        }

        Out rb(Board b) { return out().b(b.room).b(b.board); }

        /** 20 [RB]: the owner starts; deal (cards 0..51: rank id/4, suit id%4) or clear the board. */
        void start(Board b) {
            if (id() != b.owner || b.playing) return;
            b.playing = true;
            b.turn = id();
            b.lastPlay = id();
            b.hands.clear();
            b.deck.clear();
            java.util.Arrays.fill(b.discards, 0);
            for (int k = 0; k < 52; k++) b.deck.add(k);
            Collections.shuffle(b.deck, RND);
            int per = b.game == 3 ? 13 : b.game == 7 ? 9 : 0;
            for (int p : b.seats) {
                if (p == -1) continue;
                List<Integer> h = new ArrayList<>();
                for (int k = 0; k < per; k++) h.add(b.deck.remove(0));
                Collections.sort(h);
                b.hands.put(p, h);
                Conn c = p == BOT_ID ? null : online(p);
                if (c == null) continue;
                Out o = rb(b).b(30);
                if (b.game == 3) {
                    for (int card : h) o.b(card);
                    o.i(b.turn);
                } else if (b.game == 7) {
                    for (int card : h) o.b(card);
                    o.i(b.turn).i(b.turn);
                } else {
                    o.i(b.turn);
                }
                c.send(20, o);
            }
            if (b.game == 7) { // Phỏm: the first player's tenth card comes as a draw (63); then it discards
                int card = b.deck.remove(0);
                b.hands.get(b.turn).add(card);
                Conn c = online(b.turn);
                if (c != null) c.send(63, rb(b).b(card));
            }
        }

        /** The game is over: the winner takes the bet from each other player. */
        void finish(Board b, int winner) {
            b.playing = false;
            java.util.Arrays.fill(b.ready, false);
            for (int p : b.seats) {
                Account a = p == -1 ? null : accountById(p);
                if (a != null) a.money += delta(b, p, winner);
            }
        }

        static int delta(Board b, int p, int winner) {
            return p == winner ? b.bet * (b.players() - 1) : -b.bet;
        }

        /** Tiến Lên: fire 21 [RB][b n][n cards], skip 49 [RB]. The stand-in always skips. */
        boolean tienLen(Board b, byte t, DataInputStream r) throws IOException {
            if (!b.playing || b.turn != id()) return t == 21 || t == 49;
            if (t == 21) {
                int n = r.readByte();
                Out o = rb(b).i(id()).b(n);
                List<Integer> h = b.hands.get(id());
                for (int k = 0; k < n; k++) {
                    int card = r.readByte();
                    o.b(card);
                    h.remove(Integer.valueOf(card));
                }
                b.lastPlay = id();
                if (h.isEmpty()) {
                    o.i(-1);
                    toTable(b, 21, o, -1);
                    int rank = 1;
                    finish(b, id());
                    for (int p : b.seats) {
                        if (p != -1) toTable(b, 51, rb(b).i(p).b(p == id() ? 0 : rank++).i(delta(b, p, id())).i(0), -1);
                    }
                    toTable(b, 50, rb(b), -1);
                    botReady(b);
                    return true;
                }
                b.turn = b.next(id());
                o.i(b.turn);
                toTable(b, 21, o, -1);
            } else if (t == 49) {
                b.turn = b.next(id());
                toTable(b, 49, rb(b).i(id()).i(b.turn).z(b.turn == b.lastPlay), -1);
            } else {
                return false;
            }
            while (b.turn == BOT_ID) { // the stand-in passes
                int nx = b.next(BOT_ID);
                toTable(b, 49, rb(b).i(BOT_ID).i(nx).z(nx == b.lastPlay), -1);
                b.turn = nx;
            }
            return true;
        }

        /** Caro and Cờ tướng: move 21 [RB][b x][b y], win 22 [RB][x][y][sx][sy][dx][dy]. */
        boolean boardGame(Board b, byte t, DataInputStream r) throws IOException {
            if (t == 21) {
                if (!b.playing || b.turn != id()) return true;
                byte mx = r.readByte(), my = r.readByte();
                int nx = b.next(id());
                if (nx == BOT_ID) nx = id(); // the stand-in passes its turn
                b.turn = nx;
                toTable(b, 21, rb(b).i(id()).b(mx).b(my).i(nx), -1);
                return true;
            }
            if (t == 22) {
                if (!b.playing) return true;
                byte mx = r.readByte(), my = r.readByte();
                toTable(b, 22, rb(b).i(id()).b(mx).b(my), -1);
                finish(b, id());
                Out o = out();
                // 37 per player, as BoardGameMessageHandler reads it: [b result][i id][i exp change][i money change]
                for (int p : b.seats) if (p != -1) o.b(p == id() ? 1 : -1).i(p).i(0).i(delta(b, p, id()));
                toTable(b, 37, o, -1);
                botReady(b);
                return true;
            }
            return false;
        }

        /** Phỏm: draw 63, discard 21, eat 64, lay down 65, send to a meld 67, move in a group 68. */
        boolean phom(Board b, byte t, DataInputStream r) throws IOException {
            if (!b.playing) return t == 21 || t == 63 || t == 64 || t == 65 || t == 67 || t == 68;
            List<Integer> h = b.hands.get(id());
            switch (t) {
                case 63: { // draw a card
                    if (b.deck.isEmpty()) {
                        phomEnd(b);
                        return true;
                    }
                    int card = b.deck.remove(0);
                    h.add(card);
                    send(63, rb(b).b(card));
                    return true;
                }
                case 21: { // discard [b card]
                    int card = r.readByte();
                    h.remove(Integer.valueOf(card));
                    discard(b, id(), card);
                    if (b.turn == BOT_ID) { // the stand-in draws and discards what it drew, a second later (as a player takes time)
                        TIMER.schedule(new TimerTask() {
                            public void run() {
                                synchronized (LOCK) {
                                    if (!b.playing || b.turn != BOT_ID) return;
                                    if (b.deck.isEmpty()) phomEnd(b);
                                    else discard(b, BOT_ID, b.deck.remove(0));
                                }
                            }
                        }, 1000);
                    }
                    return true;
                }
                case 64: { // eat the last discard: [b ids...][b kind]
                    int n = r.available() - 1;
                    for (int k = 0; k < n; k++) r.readByte();
                    toTable(b, 64, rb(b).i(b.turn).z(true).b(n).b(0), -1);
                    return true;
                }
                case 65: { // lay down melds: tile ids, -1 between groups
                    Out o = rb(b).i(id()).z(true).z(false).i(0).i(0).i(0).i(0);
                    while (r.available() > 0) {
                        int card = r.readByte();
                        o.b(card);
                        h.remove(Integer.valueOf(card));
                    }
                    toTable(b, 65, o, -1);
                    return true;
                }
                case 67: // send cards to a meld: one reply per card
                    while (r.available() > 0) {
                        int card = r.readByte();
                        h.remove(Integer.valueOf(card));
                        toTable(b, 67, rb(b).z(true).b(card), -1);
                    }
                    return true;
                case 68: send(68, rb(b).b(0)); return true;
            }
            return false;
        }

        /**
         * A discard goes to the discarder's lane, where the next player may eat it: 21 [RB][i next]
         * [i from][b card][b slot in the lane] (PhomScreen.placeTile: the turn's player, the
         * lane's owner), then the next player's turn (49 [RB][i next][i from]).
         */
        void discard(Board b, int from, int card) {
            int nx = b.next(from);
            toTable(b, 21, rb(b).i(nx).i(from).b(card).b(b.discards[b.seatOf(from)]++ % 4), -1);
            // Four discards each (a lane holds four) end the hand: the hands are shown and scored.
            boolean last = true;
            for (int k = 0; k < b.seats.length; k++) if (b.seats[k] != -1 && b.discards[k] < 4) last = false;
            if (last) {
                phomEnd(b);
                return;
            }
            toTable(b, 49, rb(b).i(nx).i(from), -1);
            b.turn = nx;
        }

        /** 51 [RB][4 x i id][4 x i score][hands, -1 after each seat]: the deck ran out. */
        void phomEnd(Board b) {
            Out o = rb(b);
            int best = -1, bestSum = Integer.MAX_VALUE;
            int[] sums = new int[4];
            for (int k = 0; k < 4; k++) {
                int p = b.seats[k];
                List<Integer> h = p == -1 ? null : b.hands.get(p);
                if (h != null) for (int c : h) sums[k] += c / 4 + 1;
                if (h != null && sums[k] < bestSum) {
                    bestSum = sums[k];
                    best = p;
                }
                o.i(p);
            }
            for (int k = 0; k < 4; k++) o.i(b.seats[k] == -1 ? -1 : sums[k]);
            for (int k = 0; k < 4; k++) {
                List<Integer> h = b.seats[k] == -1 ? null : b.hands.get(b.seats[k]);
                if (h != null) for (int c : h) o.b(c);
                o.b(-1);
            }
            finish(b, best);
            toTable(b, 51, o, -1);
            botReady(b);
        }

        // ------------------------------------------------------------ farm (state 10)
        // The farm table (56) holds what the flow needs and no more: one crop (id 0, which is also
        // its index in the table, as the client's updatePlot looks crops up by index), one barn
        // animal (type 50, rarity 1; its product is stocked under its type, the client names 50
        // "milk") and one feed good (id 111, kind 1 = that rarity, flags 5 = feed). Grow times are
        // in hours and a plot's ready time in minutes; the stand-in's farm clock runs one farm
        // minute per FARM_MINUTE_MS, so a one-hour crop ripens in a few seconds.
        static final int CROP = 0, CROP_HOURS = 1, WITHER_HOURS = 24, CROP_YIELD = 2, ANIMAL = 50, FEED = 111;
        static final int SEED_PRICE = 10, FEED_PRICE = 5, ANIMAL_PRICE = 100, LAND_PRICE = 50;
        static final int CROP_SELL = 15, PRODUCT_SELL = 20, ANIMAL_IMAGE = 2000, PRODUCT_IMAGE = 2001;
        static final long FARM_START = System.currentTimeMillis(), FARM_MINUTE_MS = 100;
        static final String NO_COINS = "Not enough coins.";
        int pendingFarm; // a farm asked for outside state 10: shown once the farm village is entered

        static int farmMinute() {
            return (int) ((System.currentTimeMillis() - FARM_START) / FARM_MINUTE_MS);
        }

        Account farmAcc() {
            Account a = farmOwner == 0 ? null : accountById(farmOwner);
            return a == null ? acc : a;
        }

        /** 61 outside the farm state: the farm state first (-1 [10] and its loads), then the farm. */
        boolean farmFromOutside(byte t, DataInputStream r) throws IOException {
            if (t != 61 || r.available() != 4) return false; // (the lobby's game choice is 61 [b game])
            pendingFarm = r.readInt();
            switchState(10);
            return true;
        }

        boolean farm(byte t, DataInputStream r) throws IOException {
            Account f = farmAcc();
            switch (t) {
                case 51: send(51, out().b(1).s(0).s(1).i(1).i(2)); return true; // one picture, table versions 1, 2
                case 54: send(54, out().s(r.readShort()).s(1).s(blankPng.length).raw(blankPng)); return true;
                case 55: send(55, out().s(1).s(0).s(0).b(0).b(0).b(16).b(16)); return true; // region 0 = the picture
                case 56: { // the table (see above); the animal's and its product's pictures as -98
                    Out o = out().s(1).b(CROP).u("Crop").b(0).b(0).s(CROP_HOURS).s(WITHER_HOURS).s(SEED_PRICE).s(0).s(0);
                    for (int k = 0; k < 8; k++) o.s(0); // growth frames: region 0
                    o.s(0).s(0); // no tree slots; the crop's gem price 0
                    o.s(1).b(ANIMAL).u("Milk").u("Cow").i(ANIMAL_PRICE).s(0).s(1).s(0);
                    o.s(ANIMAL_IMAGE).s(ANIMAL_IMAGE).s(ANIMAL_IMAGE).b(1); // picture per growth stage, 1 frame
                    for (int k = 0; k < 36; k++) o.b(0);
                    o.b(1).s(0).s(PRODUCT_IMAGE).s(0); // rarity 1 (barn), product picture
                    o.b(1).s(FEED).s(0).b(1).b(5).u("Feed").s(FEED_PRICE).s(0).b(0);
                    send(56, o);
                    send(-98, out().s(ANIMAL_IMAGE).s(blankPng.length).raw(blankPng));
                    send(-98, out().s(PRODUCT_IMAGE).s(blankPng.length).raw(blankPng));
                    return true;
                }
                case 60: { // inventory: seeds, stock (crops and products), coins, level, goods
                    Out o = out();
                    counts(o, acc.seeds, false);
                    counts(o, acc.stock, false);
                    o.i(acc.money).b(1).b(0);
                    counts(o, acc.goods, true);
                    send(60, o.b(0));
                    return true;
                }
                case 50: { // entering the farm village; a farm asked for from outside follows
                    enterArea(r.readByte(), r.readByte(), r.readShort(), r.readShort());
                    if (pendingFarm != 0) {
                        farmOwner = accountById(pendingFarm) != null ? pendingFarm : id();
                        pendingFarm = 0;
                        sendFarm(farmAcc());
                    }
                    return true;
                }
                case 61: { // open a farm [i farmId]
                    int owner = r.readInt();
                    farmOwner = owner > 0 && accountById(owner) != null ? owner : id();
                    if (area != null) joinArea("farm" + farmOwner);
                    sendFarm(farmAcc());
                    return true;
                }
                case 62: { // buy seeds or goods [s id][b currency][b quantity]
                    int item = r.readShort(), cur = r.readByte(), n = r.readByte() & 0xFF;
                    int price = (item == CROP ? SEED_PRICE : item == FEED ? FEED_PRICE : -1) * n;
                    if (price < 0 || n == 0) return true;
                    if (cur != 1 || acc.money < price) { send(-9, out().u(NO_COINS)); return true; }
                    acc.money -= price;
                    add(item == CROP ? acc.seeds : acc.goods, item, n);
                    send(62, out().s(item).b(n).i(acc.money).b(1));
                    return true;
                }
                case 64: { // plant [i farm][b plot][b seed]; seed -1 clears
                    r.readInt();
                    int plot = r.readByte(), seed = r.readByte();
                    if (plot < 0 || plot >= f.plots.size()) return true;
                    if (seed != -1 && (f.plots.get(plot)[0] != -1 || !take(acc.seeds, seed))) return true;
                    int[] p = new int[] {seed, 0, farmMinute(), 0};
                    f.plots.set(plot, p);
                    send(64, out().i(f.id).b(plot).b(seed));
                    // the clearer's client shows a clear as cleared ground at once; a 78 with no crop
                    // would show it unworked again (the seed menu only after a second clear): the
                    // others on the farm get it
                    if (seed != -1) plotUpdate(f, plot);
                    else { Out o = out().b(plot).b(-1); plotState(o, p); toArea(78, o, false); }
                    if (seed != -1) ripeLater(f, plot, p);
                    return true;
                }
                case 65: { // use an item on a plot or an animal [i farm][b index][s item] (100 = water)
                    r.readInt();
                    int idx = r.readByte();
                    short item = r.readShort();
                    if (item == FEED) { // feeding: the animal eats, and has a product to collect
                        if (idx < 0 || idx >= f.animals.size() || !take(acc.goods, FEED)) return true;
                        f.animals.get(idx)[1] = 1;
                        send(65, out().b(idx).s(item));
                        animalUpdate(f, idx);
                        return true;
                    }
                    if (idx < 0 || idx >= f.plots.size() || item != 100) return true;
                    f.plots.get(idx)[1] = 1;
                    send(65, out().b(idx).s(item));
                    plotUpdate(f, idx);
                    return true;
                }
                case 66: { // harvest [i farm][b plot]: a ripe crop goes to the stock, the plot is spent
                    r.readInt();
                    int plot = r.readByte();
                    if (plot < 0 || plot >= f.plots.size()) return true;
                    int[] p = f.plots.get(plot);
                    if (p[0] == -1 || p[3] != 0 || farmMinute() - p[2] < CROP_HOURS * 60) return true;
                    p[3] = 1;
                    add(acc.stock, p[0], CROP_YIELD);
                    send(66, out().b(plot).s(CROP_YIELD));
                    plotUpdate(f, plot);
                    return true;
                }
                case 69: // buy land [i farm]: the question, answered by 75 with the currency
                    send(69, out().u("Buy one more plot for " + LAND_PRICE + " coins?"));
                    return true;
                case 75: { // [i farm][b currency]: the plot is added (the client asks for the farm again)
                    r.readInt();
                    int cur = r.readByte();
                    boolean paid = cur == 1 && acc.money >= LAND_PRICE;
                    if (paid) {
                        acc.money -= LAND_PRICE;
                        f.plots.add(new int[] {-1, 0, 0, 0});
                    }
                    send(70, out().i(f.id).i(acc.money).b(1).u(paid ? "One more plot." : NO_COINS));
                    return true;
                }
                case 71: { // buy an animal from the farm shop [b type][b currency: 2 for its coin price, 1 for gold]
                    int type = r.readByte(), cur = r.readByte();
                    if (type != ANIMAL) return true;
                    if (cur != 2 || acc.money < ANIMAL_PRICE) { send(-9, out().u(NO_COINS)); return true; }
                    acc.money -= ANIMAL_PRICE;
                    acc.animals.add(new int[] {type, 0});
                    send(71, out().b(type).i(acc.money).b(1));
                    return true;
                }
                case 63: { // sell all of a type [s id] from the stock
                    int item = r.readShort();
                    Integer n = acc.stock.remove(item);
                    int earned = (n == null ? 0 : n) * (item == ANIMAL ? PRODUCT_SELL : CROP_SELL);
                    acc.money += earned;
                    send(63, out().i(earned).i(acc.money).s(item));
                    return true;
                }
                case 73: { // sell an animal [i farm][b index]
                    r.readInt();
                    int idx = r.readByte();
                    if (idx < 0 || idx >= f.animals.size()) return true;
                    f.animals.set(idx, new int[] {-1, 0}); // indices of the others stay
                    acc.money += ANIMAL_PRICE / 2;
                    send(73, out().i(f.id).b(idx).i(acc.money));
                    return true;
                }
                case 74: { // collect from an animal [i farm][b index]: one product once it has eaten
                    r.readInt();
                    int idx = r.readByte();
                    if (idx < 0 || idx >= f.animals.size()) return true;
                    int[] a = f.animals.get(idx);
                    int n = a[1];
                    a[1] = 0;
                    if (n > 0) add(acc.stock, a[0], n);
                    send(74, out().b(idx).s(n));
                    animalUpdate(f, idx);
                    return true;
                }
                case 70: // transfer money between the main and the farm account [i amount][b dir]: one purse here
                    send(70, out().i(0).i(acc.money).b(0).u("There is one purse here: nothing to move."));
                    return true;
                case 72: return true; // answers to farm questions the stand-in never asks
            }
            return false;
        }

        static void counts(Out o, Map<Integer, Integer> m, boolean shorts) {
            o.b(m.size());
            for (Map.Entry<Integer, Integer> e : m.entrySet()) {
                if (shorts) o.s(e.getKey());
                else o.b(e.getKey());
                o.s(e.getValue());
            }
        }

        static boolean take(Map<Integer, Integer> m, int item) {
            Integer n = m.get(item);
            if (n == null) return false;
            if (n <= 1) m.remove(item);
            else m.put(item, n - 1);
            return true;
        }

        static void add(Map<Integer, Integer> m, int item, int n) {
            Integer had = m.get(item);
            m.put(item, (had == null ? 0 : had) + n);
        }

        /** 61 [i farmId][b plots][per plot: b crop, state if crop != -1][b animals][per animal: b type, state][b layout][b area]. */
        void sendFarm(Account f) {
            Out o = out().i(f.id).b(f.plots.size());
            for (int[] p : f.plots) {
                o.b(p[0]);
                if (p[0] != -1) plotState(o, p);
            }
            o.b(f.animals.size());
            for (int[] a : f.animals) {
                o.b(a[0]);
                if (a[0] != -1) animalState(o, a);
            }
            send(61, o.b(0).b(0));
        }

        /** [s minutes grown][b growth %][b wilt][z watered][z fertilized][z bird]; a harvested plot is spent (wilt 100). */
        static void plotState(Out o, int[] p) {
            int grown = Math.min(farmMinute() - p[2], Short.MAX_VALUE);
            o.s(grown).b(100).b(p[3] != 0 ? 100 : 0).z(p[1] != 0).z(false).z(false);
        }

        /** [i time][b health][b 0][b product ready][z wants food][z hungry][z tired]. */
        static void animalState(Out o, int[] a) {
            o.i(0).b(100).b(0).b(a[1]).z(a[1] == 0).z(a[1] == 0).z(false);
        }

        /** 78 [b plot][b crop][state] to everyone on that farm. */
        void plotUpdate(Account f, int plot) {
            int[] p = f.plots.get(plot);
            Out o = out().b(plot).b(p[0]);
            plotState(o, p);
            send(78, o);
            toArea(78, o, false);
        }

        /** 79 [b index][b type][state] to everyone on that farm. */
        void animalUpdate(Account f, int idx) {
            int[] a = f.animals.get(idx);
            Out o = out().b(idx).b(a[0]);
            if (a[0] != -1) animalState(o, a);
            send(79, o);
            toArea(79, o, false);
        }

        /** The plot's update once the crop is ripe, if it is still the same planting. */
        void ripeLater(Account f, int plot, int[] p) {
            TIMER.schedule(new TimerTask() {
                public void run() {
                    synchronized (LOCK) {
                        if (plot < f.plots.size() && f.plots.get(plot) == p && state == 10) plotUpdate(f, plot);
                    }
                }
            }, CROP_HOURS * 60 * FARM_MINUTE_MS + 50);
        }

        // ------------------------------------------------------------ house (state 11)

        Account houseAcc() {
            Account a = houseOwner == 0 ? null : accountById(houseOwner);
            return a == null ? acc : a;
        }

        /** A new house: 10 x 8 cells, floor 0 inside, wall 1 around, door 2 in the bottom row. */
        static short[] newHouse() {
            short[] t = new short[HOUSE_W * 8];
            for (int k = 0; k < t.length; k++) {
                int col = k % HOUSE_W, row = k / HOUSE_W;
                t[k] = (short) (row == 0 || row == 7 || col == 0 || col == HOUSE_W - 1 ? HOUSE_SOLID : 0);
            }
            t[7 * HOUSE_W + HOUSE_W / 2] = HOUSE_DOOR;
            return t;
        }

        /** House requests (ServerCommands, answered to PacketHandler with the same type). */
        boolean house(byte t, DataInputStream r) throws IOException {
            Account h = houseAcc();
            if (h.houseTiles.length == 0) h.houseTiles = newHouse();
            switch (t) {
                case -84: { // packed data request [b id]; entering a house (id 0): its state, tile image and map
                    byte sid = r.readByte();
                    if (state != 11 || sid != 0) { // the sprite id's packed data: the blank image as region 0, one step drawing it
                        send(-84, out().b(1).b(sid).s(blankPng.length).raw(blankPng).b(1).b(0).b(0).b(0).b(16).b(16)
                                .b(1).b(1).b(0).b(0).b(0).b(1).b(0));
                        return true;
                    }
                    send(-67, out().b(0).i(acc.side).s(TILE_VERSION).b(0)); // the map comes when asked (-65)
                    return true;
                }
                case -67: { // [b mode]: the visiting list (friends and where they are)
                    byte mode = r.readByte();
                    Out o = out().b(mode).i(0).s(1).b(acc.friends.size());
                    for (int f : acc.friends) o.i(f).b(accountById(f) != null ? accountById(f).side : 0);
                    send(-67, o);
                    return true;
                }
                case -73: // tile image: [s solid threshold][us len][png], 3 tiles of 24 px
                    send(-73, out().s(HOUSE_SOLID).s(tilePng.length).raw(tilePng));
                    return true;
                case -43: // tile records: [s n][n x (U name, i level, i count)]; -1/-1 = not paintable
                    send(-43, out().s(6).u("Floor").i(0).i(0).u("Blue floor").i(200).i(0).u("Wall").i(0).i(0).u("Grey wall").i(200).i(0)
                            .u("Outside").i(-1).i(-1).u("Door").i(-1).i(-1));
                    return true;
                case -65: { // the house of a player [i owner] (an unknown id: one's own)
                    int owner = r.readInt();
                    houseOwner = owner > 0 && accountById(owner) != null ? owner : id();
                    h = houseAcc();
                    if (h.houseTiles.length == 0) h.houseTiles = newHouse();
                    if (state == 11 && area != null) joinArea("house" + h.id);
                    houseMap(h);
                    return true;
                }
                case -46: { // save tiles [s flag][s n][n x b][s 0]: flag 0 asks first, 1 saves
                    short flag = r.readShort();
                    short[] tiles = new short[r.readShort()];
                    for (int k = 0; k < tiles.length; k++) tiles[k] = r.readByte();
                    if (h != acc) {
                        send(-46, out().s(2).u("This is not your house."));
                    } else if (flag == 0) {
                        send(-46, out().s(0).u("Save the new floor and walls?"));
                    } else {
                        // the door stays where it is (the client draws it as the floor above it)
                        for (int k = 0; k < tiles.length && k < h.houseTiles.length; k++)
                            if (h.houseTiles[k] == HOUSE_DOOR) tiles[k] = HOUSE_DOOR;
                        h.houseTiles = tiles;
                        send(-46, out().s(1).u("Saved."));
                    }
                    return true;
                }
                case -74: case -66: { // place [s sprite][b x][b y][b extra] / take away
                    short sprite = r.readShort();
                    byte fx = r.readByte(), fy = r.readByte(), tr = r.readByte();
                    if (t == -74) {
                        int[] f = furniture(sprite);
                        int price = f == null ? 0 : tr == 2 ? f[3] : f[2];
                        if (h != acc || f == null || (tr == 2 ? acc.gold : acc.money) < price) {
                            send(-9, out().u(h != acc ? "This is not your house." : tr == 2 ? "Not enough gold." : "Not enough coins."));
                            return true;
                        }
                        if (tr == 2) acc.gold -= price; else acc.money -= price;
                        send(-33, out().i(-price).b(tr == 2 ? 2 : 1));
                        tr = 0;
                        h.furniture.add(new int[] {sprite, fx, fy, tr});
                        Out o = out().s(sprite).b(fx).b(fy).b(tr);
                        send(-74, o);
                        toArea(-74, o, false);
                    } else {
                        removeFurniture(h, sprite, fx, fy);
                        if (furniture(sprite) != null) {
                            acc.money += furniture(sprite)[2] / 2;
                            send(-33, out().i(furniture(sprite)[2] / 2).b(1));
                        }
                        Out o = out().s(sprite).b(fx).b(fy);
                        send(-66, o);
                        toArea(-66, o, false);
                    }
                    return true;
                }
                case -71: { // move [s sprite][b fromX][b fromY][b toX][b toY][b transform]
                    short sprite = r.readShort();
                    byte fx = r.readByte(), fy = r.readByte(), tx = r.readByte(), ty = r.readByte(), tr = r.readByte();
                    removeFurniture(h, sprite, fx, fy);
                    h.furniture.add(new int[] {sprite, tx, ty, tr});
                    return true;
                }
                case -87: // the container: its password first (-88 asks for it, 115 gives it)
                    send(-88, out());
                    return true;
                case 115: // [U password][b mode]: the container's password given
                    if (r.readUTF().equals(acc.boxPassword)) sendBox(); else send(-9, out().u("Wrong password."));
                    return true;
                case -88: { // the container's password form [U current][U new]
                    String current = r.readUTF(), next = r.readUTF();
                    if (!current.equals(acc.boxPassword)) {
                        send(-9, out().u("Wrong password."));
                    } else {
                        acc.boxPassword = next;
                        send(-9, out().u("The container's password is set."));
                    }
                    return true;
                }
                case 113: { // [b 1 take out | 0 put in][i player][s item]: an item between the player and the container
                    boolean out = r.readByte() == 1;
                    r.readInt();
                    Short item = r.readShort();
                    List<Short> from = out ? acc.box : acc.owned, to = out ? acc.owned : acc.box;
                    boolean ok = from.remove(item);
                    if (ok) to.add(item);
                    send(-89, out().z(ok).u(ok ? "" : "No such item."));
                    return true;
                }
                case -70: { // the owner asks a visitor to leave [i player]: he goes back to the city map (-1 [8]), the others see him leave (53)
                    Conn c = online(r.readInt());
                    if (h == acc && state == 11 && c != null && c != this && area != null && area.equals(c.area)) {
                        c.switchState(8);
                        c.send(-9, out().u(name() + " asked you to leave the house."));
                    }
                    return true;
                }
                case -75: // house prompt text [b mode][U text][i if mode 1]: nothing to answer
                    return true;
            }
            return false;
        }

        /**
         * The house shop in the download: image set 1 holds the pieces side by side (regions 1..),
         * -16 the templates as ItemTable.onTemplatesPacket reads them (each piece's picture comes with the house map).
         */
        void sendFurniture() throws IOException {
            Out t = out().s(FURNITURE.length);
            int[] at = new int[FURNITURE.length + 1];
            for (int k = 0; k < FURNITURE.length; k++) {
                int[] f = FURNITURE[k];
                t.s(f[0]).b(f[1]).u(FURNITURE_NAMES[k]).s(1 + k).s(0).s(0).i(f[2]).s(f[3]).s(0).b(f[4] * f[5]);
                for (int c = 0; c < f[4] * f[5]; c++) t.b(c % f[4]).b(c / f[4]);
                at[k + 1] = at[k] + f[4] * 24;
            }
            java.awt.image.BufferedImage strip = new java.awt.image.BufferedImage(Math.max(1, at[FURNITURE.length]), 48, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int k = 0; k < FURNITURE.length; k++)
                strip.getGraphics().drawImage(javax.imageio.ImageIO.read(new ByteArrayInputStream(piece(FURNITURE[k][4] * 24, FURNITURE[k][5] * 24, FURNITURE_RGB[k]))), at[k], 0, null);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(strip, "png", b);
            send(-37, out().s(1).raw(b.toByteArray()));
            send(-16, t);
        }

        /** The house shop's regions (1..) in image set 1, after region 0. */
        static Out furnitureRegions(Out o) {
            int x = 0;
            for (int[] f : FURNITURE) {
                o.s(1).s(x).s(0).s(f[4] * 24).s(f[5] * 24);
                x += f[4] * 24;
            }
            return o;
        }

        /** The unit boxes' regions (after the house shop's) in image set 0, after its 16 x 16 icon box. */
        static Out unitRegions(Out o) {
            int x = 16;
            for (int[] u : UNIT_BOXES) {
                o.s(0).s(x).s(0).s(u[0]).s(u[1]);
                x += u[0];
            }
            for (int f = 0; f <= FACES; f++) // the faces, then a blank one below the first
                o.s(0).s(x + (f < FACES ? f : 0) * FACE_W).s(f < FACES ? 0 : FACE_H).s(FACE_W).s(FACE_H);
            return o;
        }

        /** A piece's picture: its colour, a dark band on the left (so that a turned piece shows it). */
        static byte[] piece(int w, int h, int rgb) throws IOException {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int y = 2; y < h - 2; y++)
                for (int x = 2; x < w - 2; x++) img.setRGB(x, y, 0xFF000000 | (x < 8 ? 0x202020 : rgb));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", b);
            return b.toByteArray();
        }

        /** -87 [s n][n x (s item, b kind, U)][i page][b filter][s m][m x ...]: carried items, then the container's. */
        void sendBox() {
            Out o = out().s(acc.owned.size());
            for (short item : acc.owned) o.s(item).b(1).u("");
            o.i(0).b(0).s(acc.box.size());
            for (short item : acc.box) o.s(item).b(1).u("");
            send(-87, o);
        }

        /** -65 [b side][i owner][b width][s n][n x s tile][b m][m x (s sprite, b x, b y, b tr)][units]; first the pieces'
         * pictures (-98), which the client drops at every login (ItemTable.thumbs). */
        void houseMap(Account h) throws IOException {
            for (int k = 0; k < FURNITURE.length; k++) {
                byte[] pic = piece(FURNITURE[k][4] * 24, FURNITURE[k][5] * 24, FURNITURE_RGB[k]);
                send(-98, out().s(1 + k).s(pic.length).raw(pic));
            }
            Out o = out().b(h.side).i(h.id).b(HOUSE_W).s(h.houseTiles.length);
            for (short v : h.houseTiles) o.s(v);
            o.b(h.furniture.size());
            for (int[] f : h.furniture) o.s(f[0]).b(f[1]).b(f[2]).b(f[3]);
            send(-65, units(o));
        }

        static void removeFurniture(Account h, int sprite, int fx, int fy) {
            for (int k = 0; k < h.furniture.size(); k++) {
                int[] f = h.furniture.get(k);
                if (f[0] == sprite && f[1] == fx && f[2] == fy) {
                    h.furniture.remove(k);
                    return;
                }
            }
        }
    }
}
