/*
 * Placeholder resource generator (not part of the game). The game's art and data files can't be
 * had, so this writes blank stand-ins in the game's own formats into src/main/resources:
 * - every resource pack the game loads (ResourceLoader's format: count, XOR-coded names, sizes,
 *   XOR-coded bodies), each holding a blank transparent PNG for every name the code asks of a
 *   pack, sized for the frame size and frame count its caller cuts (at scale 2, the largest);
 * - the splash and lobby images /on/N.on (plain PNGs);
 * - the level pack /a.clazz (levels 1..65 of floor tiles; the table levels 61 and 62 hold the
 *   seat tiles, id 102), the tileset data/h0, data/h1, data/data and the city map citiMap.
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
            "ready", "owner", "star", "c", "sq", "q", "cb", "cucphao", "839", "hand", "coin", "buyLand", "w", "g");
      put(m, 26, 22, "up");                  // 13 x 11 frames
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
      String[] packs = {"img", "font", "bg", "farm", "effect", "ongame", "main", "dialLucky", "fish", "icon"};
      String[] dirs = {"normal", "medium", "hd"};
      for (int d = 0; d < dirs.length; d++) {
         String dir = OUT + "/" + dirs[d];
         new File(dir + "/data").mkdirs();
         for (String p : packs) pack(dir + "/" + p + ".av", images);
         // tileset: 16 x 16 square tiles of 24 px at the resolution's scale, in h0 (day) and h1
         // (night); data/data is the empty rest the loader appends
         byte[] tiles = png(16 * 24 * (d == 2 ? 2 : 1), 16 * 24 * (d == 2 ? 2 : 1));
         write(dir + "/data/h0", tiles);
         write(dir + "/data/h1", tiles);
         write(dir + "/data/data", new byte[0]);
         // city map: 26 rows of 34 cells, eight cities marked '1'
         byte[] map = new byte[26 * 34];
         for (int i = 0; i < 8; i++) map[(3 + (i / 4) * 10) * 34 + 4 + (i % 4) * 8] = '1';
         write(dir + "/citiMap", map);
      }
      write(OUT + "/on/1.on", png(64, 64));
      write(OUT + "/on/3.on", png(240, 16));
      write(OUT + "/on/4.on", png(32, 32));
      write(OUT + "/on/5.on", png(48, 48 * 5));
      write(OUT + "/on/6.on", png(40, 40 * 5));
      // levels "1".."65": floor (tile 0), 20 cells wide, the height LevelWorld gives each level
      Map<String, byte[]> levels = new LinkedHashMap<>();
      for (int id = 1; id <= 65; id++) {
         byte[] level = new byte[20 * height(id - 1)];
         if (id == 61 || id == 62)
            for (int s = 0; s < 4; s++) level[20 + 4 + s * 4] = (byte) 102;
         levels.put(String.valueOf(id), level);
      }
      pack(OUT + "/a.clazz", levels);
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
