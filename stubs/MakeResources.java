/*
 * Placeholder resource generator (not part of the game). The game's art and data files can't be
 * had, so this writes blank stand-ins in the game's own formats into src/main/resources:
 * - every resource pack the game loads (ResourceLoader's format: count, XOR-coded names, sizes,
 *   XOR-coded bodies), each holding a blank transparent PNG for every name the code asks of a
 *   pack, sized for the frame size and frame count its caller cuts (at scale 2, the largest);
 * - the splash and lobby images /on/N.on (plain PNGs);
 * - the level pack /a.clazz (levels 1..65 of floor tiles; the table levels 61 and 62 hold the
 *   seat tiles, id 102), the tileset data/h0, data/h1, data/data and the city map citiMap;
 * - the silent music track /snd/1.mid.
 * Run from the repository root: java stubs/MakeResources.java
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

public class MakeResources {
   static final byte[] KEY = "RESOURCE_XOR_KEY".getBytes();
   static final String OUT = "src/main/resources";

   // name -> {width, height} of the blank image; the widths and heights are those the callers
   // cut frames from, at scale 2.
   static Map<String, int[]> entries() {
      Map<String, int[]> m = new LinkedHashMap<>();
      put(m, 48, 48, "tileMenuBar1", "tp", "sIc", "b_p", "den", "s0", "p", "crs0", "crs1", "cr0", "cr1",
            "ready", "owner", "star", "c", "q", "cb", "cucphao", "839", "hand", "coin", "buyLand", "w", "g");
      put(m, 26, 22, "up");                  // 13 x 11 frames
      put(m, 64, 62, "sq");                  // the lucky wheel's hub, cut 64 x 62 unscaled
      put(m, 80, 80 * 8, "k");               // 40 x 40, one frame a city
      put(m, 32, 32 * 50, "ct");             // 16 x 16, one frame per city map byte value (0..49)
      put(m, 42, 30 * 12, "focus");          // 21 x 15 frames
      put(m, 44, 44 * 17, "p1");             // 22 x 22 pieces, 17 frames
      put(m, 24, 24 * 17, "p3");             // 12 x 12 pieces, 17 frames
      put(m, 240, 240, "s1", "s3");          // the board
      put(m, 22, 22 * 12, "st");             // 11 x 11 frames
      put(m, 28, 28 * 8, "ca");              // 14 x 14 frames
      put(m, 14, 8 * 2, "flD");              // 7 x 4, two frames
      put(m, 18, 26 * 2, "iB");              // 9 x 13, two frames
      put(m, 48, 48 * 8, "cut");             // 24 x 24 frames
      put(m, 32, 32 * 2, "vp");              // 16 x 16, two frames
      put(m, 26, 18 * 2, "wg");              // 13 x 9, two frames
      put(m, 54, 34 * 3, "m");               // 27 x 17, three frames
      put(m, 26, 26 * 2, "tc");              // 13 x 13, two frames
      put(m, 192, 192, "00", "01", "10", "11", "20", "21", "30", "31"); // level backdrops
      put(m, 192, 60, "0", "1");             // ground per day phase
      for (int id = 828; id <= 848; id++) put(m, 48, 48, String.valueOf(id)); // world objects
      // the status bar's one-letter icons, whichever letters its ids give
      for (char ch = 'a'; ch <= 'z'; ch++) put(m, 12, 12, String.valueOf(ch));
      return m;
   }

   static void put(Map<String, int[]> m, int w, int h, String... names) {
      for (String n : names) m.put(n, new int[] {w, h});
   }

   static byte[] png(int w, int h) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
      return out.toByteArray();
   }

   // the tileset: 256 tiles of size px, tile id t at column t / 16, row t % 16 (as LevelWorld draws
   // them): floor ids (below 7, 44..55, 111, 112) light, water (97, the fishing cell) blue, the
   // rest (doors, shops and other marker cells) darker, so a user sees where the cells are
   static byte[] tileset(int size) throws IOException {
      BufferedImage img = new BufferedImage(16 * size, 16 * size, BufferedImage.TYPE_INT_ARGB);
      java.awt.Graphics2D g = img.createGraphics();
      for (int t = 0; t < 256; t++) {
         boolean floor = t < 7 || t >= 44 && t <= 55 || t == 111 || t == 112;
         g.setColor(new java.awt.Color(floor ? 0xFFD8D0B8 : t == 97 ? 0xFF3070D0 : 0xFF9C8870, true));
         g.fillRect(t / 16 * size, t % 16 * size, size, size);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
   }

   static byte[] xor(byte[] b) {
      byte[] r = b.clone();
      for (int i = 0; i < r.length; i++) r[i] ^= KEY[i % KEY.length];
      return r;
   }

   // ResourceLoader's pack format
   static void pack(String path, Map<String, byte[]> bodies) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
      out.writeByte(bodies.size());
      for (Map.Entry<String, byte[]> e : bodies.entrySet()) {
         byte[] name = xor(e.getKey().getBytes());
         out.writeByte(name.length);
         out.write(name);
         out.writeShort(e.getValue().length);
         body.write(e.getValue());
      }
      out.write(xor(body.toByteArray()));
      out.close();
   }

   static void write(String path, byte[] data) throws IOException {
      new File(path).getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(path);
      out.write(data);
      out.close();
   }

   public static void main(String[] args) throws IOException {
      Map<String, byte[]> images = new LinkedHashMap<>();
      for (Map.Entry<String, int[]> e : entries().entrySet())
         images.put(e.getKey() + ".png", png(e.getValue()[0], e.getValue()[1]));
      // the lucky wheel's slots (c) and hub (sq): light discs, so the prizes written by them show
      images.put("c.png", disc(48, 48, 40, 0x70F0E6C8, ' ')); // see-through: the prize names are drawn under it
      images.put("sq.png", disc(64, 62, 60, 0xFFC8A050, ' '));
      String[] packs = {"img", "font", "bg", "farm", "effect", "ongame", "main", "dialLucky", "fish", "icon"};
      String[] dirs = {"normal", "medium", "hd"};
      for (int d = 0; d < dirs.length; d++) {
         String dir = OUT + "/" + dirs[d];
         new File(dir + "/data").mkdirs();
         Map<String, byte[]> withBoards = new LinkedHashMap<>(images);
         boardArt(withBoards, d == 2 ? 2 : 1);
         // the bar frame of the Information page (CityMapScreen.drawProgressBar): its width less 4 px
         // a scale is the fill's full length, 56 px at scale 1
         withBoards.put("bar.png", png(60 * (d == 2 ? 2 : 1), 8 * (d == 2 ? 2 : 1)));
         for (String p : packs) pack(dir + "/" + p + ".av", withBoards);
         // tileset: 16 x 16 square tiles of 24 px at the resolution's scale, in h0 (day) and h1
         // (night); data/data is the empty rest the loader appends
         byte[] tiles = tileset(24 * (d == 2 ? 2 : 1));
         write(dir + "/data/h0", tiles);
         write(dir + "/data/h1", tiles);
         write(dir + "/data/data", new byte[0]);
         // city map: 26 rows of 34 cells, eight cities marked '1'
         byte[] map = new byte[26 * 34];
         for (int i = 0; i < 8; i++) map[(3 + (i / 4) * 10) * 34 + 4 + (i % 4) * 8] = '1';
         write(dir + "/citiMap", map);
      }
      // the music track the stand-in plays in the city areas (-50 "1"): a silent Standard MIDI
      // File, one track holding only its end after one beat
      write(OUT + "/snd/1.mid", new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0});
      write(OUT + "/on/1.on", png(64, 64));
      write(OUT + "/on/3.on", png(240, 16));
      write(OUT + "/on/4.on", png(32, 32));
      write(OUT + "/on/5.on", png(48, 48 * 5));
      write(OUT + "/on/6.on", png(40, 40 * 5));
      // levels "1".."65": floor (tile 0), 20 cells wide, the height LevelWorld gives each level
      Map<String, byte[]> levels = new LinkedHashMap<>();
      for (int id = 1; id <= 65; id++) {
         byte[] level = new byte[20 * height(id - 1)];
         if (id == 61 || id == 62) { // the tables: 10 x 5 (the screen's width), the four seats in row 3
            level = new byte[10 * height(id - 1)];
            for (int s = 0; s < 4; s++) level[30 + 1 + s * 2 + s / 2] = (byte) 102;
         }
         levels.put(String.valueOf(id), level);
      }
      // the farm (level 25, 20 x 8): farm start 171 and end 170, owner label 110, four plot areas
      // 130 (6 x 2 slots each), barn 146 and coop 145 pens, the farm-menu cells 128 (the arrival
      // from the farm village; a run of two, as the arrival needs)
      marks(levels.get("25"), 20, 171, 0, 0, 170, 13, 0, 110, 8, 0, 130, 1, 1, 130, 8, 1, 130, 1, 4, 130, 8, 4,
            146, 16, 2, 145, 16, 5, 128, 3, 7, 128, 4, 7);
      // the farm village (level 26, 20 x 7): own-farm gate 129, farm menu 128, shop 131, inventory
      // 137, the bus stop 127 (the way back to the city map and the arrival from it), and four notice
      // cells 172 (the third and fourth open the game lobby, whose recharge row lists the transfers
      // here); runs of two where the player arrives (from the city map and from the farm)
      marks(levels.get("26"), 20, 129, 5, 3, 129, 6, 3, 128, 2, 5, 131, 10, 3, 137, 14, 3, 127, 1, 1, 127, 2, 1,
            172, 16, 1, 172, 17, 1, 172, 18, 1, 172, 19, 1);
      // the city areas the city map's zones enter (regions 9, 11, 12, 13, 17, 20 = levels "10",
      // "12", "13", "14", "18", "21"), on row 1: the bus stop 127 x2 (arrival from and return to
      // the city map), friend list 132, clothes shop 117, building shop 138, four notice cells 172
      // (the third and fourth open the game lobby), a door (152 to region 13; in "14" 141 to
      // region 11) and a fishing cell 97
      for (String id : new String[] {"10", "12", "13", "14", "18", "21"})
         marks(levels.get(id), 20, 127, 1, 1, 127, 2, 1, 132, 4, 1, 117, 6, 1, 138, 8, 1, 172, 10, 1,
               172, 11, 1, 172, 12, 1, 172, 13, 1, id.equals("14") ? 141 : 152, 15, 1, 97, 17, 1);
      // the shops the world's shop cells open (level "57" + picker mode; "58" = the clothes shop, mode
      // 1): the counter 63 (cell 27: the item picker) and the way out 133 (cell 9, or 17 from region 17)
      for (int mode = 1; mode <= 8; mode++)
         if (mode != 4 && mode != 5) marks(levels.get(String.valueOf(57 + mode)), 20, 63, 6, 2, 133, 1, 2);
      // the house street (level 22, 20 x 7, entered by 50 [21] in the house mode 11): the house doors
      // of the street's sides 1..3 (163, 164, 165 -> cells 68..70), the exit to the city map 127
      // (a run of two, as in the city areas)
      marks(levels.get("22"), 20, 163, 4, 2, 164, 10, 2, 165, 16, 2, 127, 1, 4, 127, 2, 4);
      pack(OUT + "/a.clazz", levels);
   }

   // plain marks for the board games, so that a placed piece can be seen: Caro stones (cr0/crs0 the
   // player's dark, cr1/crs1 the other's light), Cờ tướng pieces p1/p3 (frames 0..6 the first side's
   // general, advisor, elephant, horse, chariot, cannon, soldier in red, 7..13 the second side's in
   // dark, each with its kind's initial) and the cursor mark p; at the frame size of the scale
   static void boardArt(Map<String, byte[]> images, int s) throws IOException {
      images.put("cr0.png", disc(48, 48, 14 * s, 0xFF202020, ' '));
      images.put("cr1.png", disc(48, 48, 14 * s, 0xFFF0F0F0, ' '));
      images.put("crs0.png", disc(48, 48, 10 * s, 0xFF202020, ' '));
      images.put("crs1.png", disc(48, 48, 10 * s, 0xFFF0F0F0, ' '));
      for (int k = 0; k < 2; k++) {
         int f = (k == 0 ? 22 : 12) * s;
         BufferedImage strip = new BufferedImage(k == 0 ? 44 : 24, (k == 0 ? 44 : 24) * 17, BufferedImage.TYPE_INT_ARGB);
         java.awt.Graphics2D g = strip.createGraphics();
         for (int i = 0; i < 14; i++) g.drawImage(ImageIO.read(new ByteArrayInputStream(
               disc(f, f, f - 2, i < 7 ? 0xFFC02020 : 0xFF203040, "GAEHRCS".charAt(i % 7)))), 0, i * f, null);
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         ImageIO.write(strip, "png", out);
         images.put((k == 0 ? "p1" : "p3") + ".png", out.toByteArray());
      }
      images.put("p.png", disc(6 * s, 6 * s, 6 * s, 0xFF1060FF, ' '));
   }

   // a w x h image with a centred disc of the given diameter and colour, and a letter on it
   static byte[] disc(int w, int h, int d, int argb, char letter) throws IOException {
      BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      java.awt.Graphics2D g = img.createGraphics();
      g.setColor(new java.awt.Color(argb, true));
      g.fillOval((w - d) / 2, (h - d) / 2, d, d);
      g.setColor(java.awt.Color.GRAY);
      g.drawOval((w - d) / 2, (h - d) / 2, d - 1, d - 1);
      if (letter != ' ') {
         g.setColor(java.awt.Color.WHITE);
         g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, d * 2 / 3));
         java.awt.FontMetrics m = g.getFontMetrics();
         g.drawString(String.valueOf(letter), (w - m.charWidth(letter)) / 2, (h + m.getAscent() - m.getDescent()) / 2);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
   }

   // puts marker tiles: triples of tile id, column, row
   static void marks(byte[] level, int width, int... m) {
      for (int k = 0; k < m.length; k += 3) level[m[k + 2] * width + m[k + 1]] = (byte) m[k];
   }

   // rows per 0-based level, as LevelWorld.loadLevel sets them
   static int height(int level) {
      switch (level) {
         case 9: case 21: case 25: return 7;
         case 10: case 19: case 20: case 57: case 58: case 59: case 62: case 63: case 64: return 11;
         case 17: return 6;
         case 18: return 10;
         case 60: case 61: return 5;
         default: return 8;
      }
   }
}
