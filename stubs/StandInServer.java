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
    static int nextId = 1001;
    static final int HOUSE_W = 10;
    static byte[] blankPng, tilePng, silentWav = silentWav();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        blankPng = png(16, 16);
        tilePng = png(24, 72);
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
        int id, money = START_MONEY;
        short[] worn = new short[0];
        List<Short> owned = new ArrayList<>();
        Set<Integer> friends = new HashSet<>();
        // farm: plots (crop id or -1), goods (id -> count), animals (type)
        List<int[]> plots = new ArrayList<>(); // {crop, watered}
        Map<Integer, Integer> goods = new HashMap<>();
        List<Integer> animals = new ArrayList<>();
        // house: floor/wall tiles and placed furniture {sprite, x, y, transform}
        short[] houseTiles = new short[0];
        int houseFlag;
        List<int[]> furniture = new ArrayList<>();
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
        String area;
        Board table;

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

        /** Reads one byte, decoding it once the key is in (PacketReader/encryptByte, own cursor). */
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
            o.b(a.worn.length > 0 ? 1 : 0).b(0).b(0).i(a.money).b(0).b(0).b(0).b(0).b(0).i(0).b(0);
            for (int k = 0; k < a.worn.length; k++) o.b(1).u("");
            o.s(-1).b(0).b(0).z(true);
            send(-4, o);
        }

        Account newAccount(String name, String password) {
            Account a = new Account();
            a.name = name;
            a.password = password;
            a.id = nextId++;
            for (int k = 0; k < 6; k++) a.plots.add(new int[] {-1, 0});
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

        /**
         * Item definitions (-41, as ItemTable.parseItems reads them): two worn items of each
         * category the creation screen offers (50, 30, 20, 10), for both bodies (animSpeed 0),
         * id = group = 1..8; each of the 15 walk frames a unit draws is region 0.
         */
        Out wornItems() {
            int[] categories = {50, 30, 20, 10};
            Out o = out().s(categories.length * 2);
            for (int k = 0; k < categories.length * 2; k++) {
                o.b(0).s(k + 1).s(0).b(categories[k / 2]).b(0).s(0).s(-1).i(0).i(0).u("Item " + (k + 1)).b(k + 1);
                o.b(15);
                for (int f = 0; f < 15; f++) o.s(0).b(0).b(0);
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

        /** The others in the area, as ServerMessageHandler2.readItemList reads them. */
        Out units(Out o) {
            List<Conn> others = inArea(false);
            o.b(others.size());
            for (Conn c : others) {
                o.i(c.id()).u(c.name()).b(c.acc.worn.length);
                for (short w : c.acc.worn) o.s(w);
                o.s(c.x).s(c.y).b(0);
            }
            for (Conn c : others) o.b(0);
            for (Conn c : others) o.b(100);
            for (Conn c : others) o.s(-1);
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
                case -1: switchState(r.readByte()); return;
                case -35: createCharacter(r); return;
                case -11: // hello: the data download: the worn items (-41) that the character creation offers, then the end (-11)
                    send(-40, out().s(1).s(0).s(0).s(0).s(16).s(16)); // region 0: image set 0, 16 x 16
                    send(-37, out().s(0).raw(blankPng)); // image set 0
                    send(-41, wornItems());
                    send(-11, out().b(0).s(0).s(0).s(0).s(0).s(0).b(0).i(0));
                    return;
                case -14: send(-14, out().s(r.readShort()).s(0).s(0)); return;
                case -15: case -16: case -37: case -40: case -41: send(t, out()); return;
                case -96: send(-96, out()); return;
                case 50: enterArea(r.readByte(), r.readByte(), r.readShort(), r.readShort()); return;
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
                    toArea(59, out().i(id()).i(target).s(action).s(0), true);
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
                    Out o = out().s(slot);
                    if (slot != -1) o.i(acc.money);
                    send(-38, o);
                    return;
                }
                case -24: { // buy an item [s item][b currency]: the client wears it at once
                    short item = r.readShort();
                    r.readByte();
                    acc.owned.add(item);
                    send(-24, out().s(item).i(acc.money).b(1).u("Bought."));
                    wear(item);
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
                case 84: toArea(84, out().i(id()).s(0), true); toArea(85, out().i(id()), true); return;
                case 85: case 82: toArea(85, out().i(id()), true); return;
                // recharge is billing: always unpaid
                case -23: rechargeMenu(); return;
                case -76: case -91: case 111: send(-9, out().u(UNPAID)); return;
                case 100: { // lucky wheel [s item][s angle]: three random prizes, as -64 ItemData reads them
                    r.readShort();
                    Out o = out().i(id()).s(0).b(3);
                    for (int k = 0; k < 3; k++) {
                        int kind = 2 + RND.nextInt(3), amount = 10 * (1 + RND.nextInt(10));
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
                    send(-9, out().u("Sold."));
                    return;
                }
                case 6: case 3: { // warehouse (6 [U]) and items (3): the items owned / worn
                    List<Short> ids = new ArrayList<>(acc.owned);
                    if (t == 3) {
                        ids.clear();
                        for (short w : acc.worn) ids.add(w);
                    }
                    if (ids.isEmpty()) {
                        send(-9, out().u("Nothing here yet."));
                        return;
                    }
                    Out o = out().b(0).u(t == 6 ? "Warehouse" : "Items").s(ids.size());
                    for (short id : ids) o.s(id);
                    send(-49, o);
                    return;
                }
                case 70: send(-9, out().u("There is one purse here: nothing to move.")); return; // transfer [i][b]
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
                case 103: case 107: case 110: case 113: case 114: // item use, hotspot, team, item menu
                    send(-9, out().u("The stand-in server has nothing here."));
                    return;
                case -88: r.readUTF(); r.readUTF(); send(-9, out().u("Saved.")); return; // container form
                // answers to prompts or data the stand-in never sends, and notices without a reply
                case -51: send(-51, out().b(r.readByte()).raw(silentWav)); return; // a sound the client lacks
                case -69: case -70: case -72: case 89: case -93: case -92: case -60: case -83: case -53: case -90:
                case 17: case 18: case 20: case 21: case 105: case 106: case 108: case 109: case 112: case -77: case -78: case 60:
                    return;
                default:
                    System.out.println("no reply for request " + t + " (state " + state + ")");
            }
        }

        /** Adds an item to the worn set; the others in the area see it (-48 [i id][s item]). */
        void wear(short item) {
            for (short w : acc.worn) if (w == item) return;
            short[] w = java.util.Arrays.copyOf(acc.worn, acc.worn.length + 1);
            w[w.length - 1] = item;
            acc.worn = w;
            toArea(-48, out().i(id()).s(item), false);
        }

        /** The bite: the slot turns active (87) and the key prompt plays (91). */
        void bite() {
            if (area == null || !conns.contains(this)) return;
            toArea(87, out().i(id()).b(1), true);
            Out o = out().i(id()).s(0).s(500).b(3);
            for (int k = 0; k < 3; k++) o.s(blankPng.length).raw(blankPng);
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
            short[] w = a == null ? new short[0] : a.worn;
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
                for (int p : b.seats) if (p != -1) o.b(p == id() ? 1 : -1).i(p).i(delta(b, p, id())).i(0);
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
                    if (b.turn == BOT_ID) { // the stand-in draws and discards what it drew
                        if (b.deck.isEmpty()) phomEnd(b);
                        else discard(b, BOT_ID, b.deck.remove(0));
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

        /** A discard goes to the next player's lane (21), whose turn it is then (49 [RB][i next][i from]). */
        void discard(Board b, int from, int card) {
            int nx = b.next(from);
            toTable(b, 21, rb(b).i(from).i(nx).b(card).b(b.discards[b.seatOf(nx)]++ % 4), -1);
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

        Account farmAcc() {
            Account a = farmOwner == 0 ? null : accountById(farmOwner);
            return a == null ? acc : a;
        }

        boolean farm(byte t, DataInputStream r) throws IOException {
            Account f = farmAcc();
            switch (t) {
                case 51: send(51, out().b(1).s(0).s(1).i(1).i(1)); return true; // one picture, table versions 1
                case 54: send(54, out().s(r.readShort()).s(1).s(blankPng.length).raw(blankPng)); return true;
                case 55: send(55, out().s(1).s(0).s(0).b(0).b(0).b(16).b(16)); return true; // region 0 = the picture
                case 56: { // the table the shop and plots draw from: one crop (id 1), no animals
                    Out o = out().s(1).b(1).u("Crop").b(0).b(0).s(10).s(0).s(0).s(1).s(1);
                    for (int k = 0; k < 8; k++) o.s(0);
                    send(56, o.s(0).s(0).s(0).b(0).b(0));
                    return true;
                }
                case 60: { // inventory
                    Out o = out().b(acc.goods.size());
                    for (Map.Entry<Integer, Integer> e : acc.goods.entrySet()) o.b(e.getKey()).s(e.getValue());
                    o.b(0).i(acc.money).b(1).b(0).b(0).b(0);
                    send(60, o);
                    return true;
                }
                case 61: { // open a farm [i farmId]
                    int owner = r.readInt();
                    farmOwner = owner > 0 && accountById(owner) != null ? owner : id();
                    if (area != null) joinArea("farm" + farmOwner);
                    sendFarm(farmAcc());
                    return true;
                }
                case 64: { // plant [i farm][b plot][b seed]; seed -1 clears
                    r.readInt();
                    int plot = r.readByte(), seed = r.readByte();
                    if (plot < 0 || plot >= f.plots.size()) return true;
                    f.plots.set(plot, new int[] {seed, 0});
                    if (seed != -1) take(seed);
                    send(64, out().i(f.id).b(plot).b(seed));
                    plotUpdate(f, plot);
                    return true;
                }
                case 65: { // use an item on a plot [i farm][b plot][s item] (100 = water)
                    r.readInt();
                    int plot = r.readByte();
                    short item = r.readShort();
                    if (plot < 0 || plot >= f.plots.size()) return true;
                    if (item == 100) f.plots.get(plot)[1] = 1;
                    else take(item);
                    send(65, out().b(plot).s(item));
                    plotUpdate(f, plot);
                    return true;
                }
                case 66: { // harvest [i farm][b plot]: the crop goes to the goods
                    r.readInt();
                    int plot = r.readByte();
                    if (plot < 0 || plot >= f.plots.size()) return true;
                    int crop = f.plots.get(plot)[0];
                    f.plots.set(plot, new int[] {-1, 0});
                    if (crop != -1) {
                        give(crop, 1);
                        send(71, out().b(crop).i(1).b(0));
                    }
                    plotUpdate(f, plot);
                    return true;
                }
                case 69: // buy land [i farm]: the question, answered by 75 with the currency
                    send(69, out().u("Buy one more plot?"));
                    return true;
                case 75: { // [i farm][b currency]: the plot is added
                    r.readInt();
                    f.plots.add(new int[] {-1, 0});
                    sendFarm(f);
                    return true;
                }
                case 71: { // buy from the farm shop [b id][b currency]
                    int item = r.readByte(), cur = r.readByte();
                    give(item, 1);
                    send(71, out().b(item).i(1).b(cur));
                    return true;
                }
                case 63: { // sell all of a type [s id]
                    int item = r.readShort();
                    Integer n = acc.goods.remove(item);
                    send(63, out().i(n == null ? 0 : n).i(acc.money).s(item));
                    return true;
                }
                case 73: { // sell an animal [i farm][b index]
                    r.readInt();
                    int idx = r.readByte();
                    if (idx >= 0 && idx < f.animals.size()) f.animals.remove(idx);
                    send(73, out().i(f.id).b(idx).i(acc.money));
                    return true;
                }
                case 74: { // collect from / feed an animal [i farm][b index]
                    r.readInt();
                    send(74, out().b(r.readByte()).s(0));
                    return true;
                }
                case 70: // transfer money between the main and the farm account [i amount][b dir]: one purse here
                    send(70, out().i(0).i(acc.money).b(0).u("There is one purse here: nothing to move."));
                    return true;
                case 62: case 72: return true; // answers to farm questions the stand-in never asks
            }
            return false;
        }

        void take(int item) {
            Integer n = acc.goods.get(item);
            if (n == null) return;
            if (n <= 1) acc.goods.remove(item);
            else acc.goods.put(item, n - 1);
        }

        void give(int item, int n) {
            Integer had = acc.goods.get(item);
            acc.goods.put(item, (had == null ? 0 : had) + n);
        }

        /** 61 [i farmId][b plots][per plot: b crop, state if crop != -1][b animals][b layout][b area]. */
        void sendFarm(Account f) {
            Out o = out().i(f.id).b(f.plots.size());
            for (int[] p : f.plots) {
                o.b(p[0]);
                if (p[0] != -1) plotState(o, p);
            }
            o.b(0).b(0).b(0); // animals: none known to the client's table
            send(61, o);
        }

        static void plotState(Out o, int[] p) {
            o.s(0).b(0).b(0).z(p[1] != 0).z(false).z(false);
        }

        /** 78 [b plot][b crop][state] to everyone on that farm. */
        void plotUpdate(Account f, int plot) {
            int[] p = f.plots.get(plot);
            Out o = out().b(plot).b(p[0]);
            plotState(o, p);
            send(78, o);
            toArea(78, o, false);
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
                t[k] = (short) (row == 0 || row == 7 || col == 0 || col == HOUSE_W - 1 ? 1 : 0);
            }
            t[7 * HOUSE_W + HOUSE_W / 2] = 2;
            return t;
        }

        /** House requests (ServerCommands, answered to PacketHandler with the same type). */
        boolean house(byte t, DataInputStream r) throws IOException {
            Account h = houseAcc();
            if (h.houseTiles.length == 0) h.houseTiles = newHouse();
            switch (t) {
                case -84: // packed data request; entering a house (id 0): its state, tile image and map
                    if (state != 11) return true;
                    send(-67, out().b(0).i(0).s(1).b(0));
                    send(-73, out().s(1).s(tilePng.length).raw(tilePng));
                    houseMap(h);
                    return true;
                case -67: { // [b mode]: the visiting list (friends and where they are)
                    byte mode = r.readByte();
                    Out o = out().b(mode).i(0).s(1).b(acc.friends.size());
                    for (int f : acc.friends) o.i(f).b(online(f) != null ? 1 : 0);
                    send(-67, o);
                    return true;
                }
                case -73: // tile image: [s solid threshold][us len][png], 3 tiles of 24 px
                    send(-73, out().s(1).s(tilePng.length).raw(tilePng));
                    return true;
                case -43: // tile records: [s n][n x (U name, i level, i count)]; -1/-1 = not paintable
                    send(-43, out().s(3).u("Floor").i(0).i(0).u("Wall").i(0).i(0).u("Door").i(-1).i(-1));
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
                        h.houseTiles = tiles;
                        send(-46, out().s(1).u("Saved."));
                    }
                    return true;
                }
                case -74: case -66: { // place [s sprite][b x][b y][b extra] / take away
                    short sprite = r.readShort();
                    byte fx = r.readByte(), fy = r.readByte(), tr = r.readByte();
                    if (t == -74) {
                        h.furniture.add(new int[] {sprite, fx, fy, tr});
                        Out o = out().s(sprite).b(fx).b(fy).b(tr);
                        send(-74, o);
                        toArea(-74, o, false);
                    } else {
                        removeFurniture(h, sprite, fx, fy);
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
                case -87: case 115: { // the container (115: its password given): [s n][items][i page][b filter][s m][items]
                    Out o = out().s(acc.owned.size());
                    for (short item : acc.owned) o.s(item).b(1).u("");
                    o.i(0).b(0).s(0);
                    send(-87, o);
                    return true;
                }
                case -75: // house prompt text [b mode][U text][i if mode 1]: nothing to answer
                    return true;
            }
            return false;
        }

        /** -65 [b side][i owner][b width][s n][n x s tile][b m][m x (s sprite, b x, b y, b tr)][units]. */
        void houseMap(Account h) {
            Out o = out().b(0).i(h.id).b(HOUSE_W).s(h.houseTiles.length);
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
