/*
 * Static helpers shared across the game: whole-degree fixed-point trigonometry, draws from one
 * shared random generator, integer distance, record-store persistence of byte arrays and strings
 * with every byte inverted, image cropping, joining and color masking, and a menu state hash.
 * initTables must run before cos, which reads cosTable, and before atan2Angle, which reads
 * tanTable; sin reads only the built-in table. saveString and loadString go through saveRecord and
 * loadRecord, so text is stored as inverted UTF-8 bytes.
 */
package Nothing;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtil {
    public static Random random = new Random();
    /**
     * Quarter-wave sine table with 91 entries for whole degrees 0 to 90, scaled so index 90 holds
     * 1024; sin and cos mirror it into the other quadrants.
     */
    private static short[] sinTable = {
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
            178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
            350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
            512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
            658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
            784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
            887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
            962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
            1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024
    };
    private static short[] cosTable;
    /**
     * Tangents scaled by 1024, so entry 45 is (724 << 10) / 724 = 1024; entry 90 has a zero cosine
     * and is capped at Integer.MAX_VALUE, so atan2Angle's scan always finds a match by 90.
     */
    private static int[] tanTable;

    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];

        for (int i = 0; i <= 90; i++) {
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = Integer.MAX_VALUE;
            } else {
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }

    public static final int sin(int angle) {
        // Only one wrap is applied, so the angle must lie in -360..719; the branches then pick the
        // quadrant, e.g. 200 gives -sinTable[20] and 300 gives -sinTable[60].
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return sinTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return sinTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -sinTable[angle - 180];
        }
        return -sinTable[360 - angle];
    }

    public static final int cos(int angle) {
        // Reads cosTable, so initTables must have run first; 120 maps to -cosTable[60] and 300 to
        // cosTable[60].
        angle = normalizeAngle(angle);
        if (angle >= 0 && angle < 90) {
            return cosTable[angle];
        }
        if (angle >= 90 && angle < 180) {
            return -cosTable[180 - angle];
        }
        if (angle >= 180 && angle < 270) {
            return -cosTable[angle - 180];
        }
        return cosTable[360 - angle];
    }

    /**
     * Gives the direction of (dx, dy) in degrees by scanning tanTable for the first entry at least
     * |dy * 1024 / dx|, then mirroring that angle into the quadrant set by the signs.
     */
    public static final int atan2Angle(int dx, int dy) {
        if (dx != 0) {
            int normalizedAngle = 0;
            int ratio = Math.abs((dy << 10) / dx);

            // first angle whose tangent reaches the ratio
            for (int i = 0; i <= 90; i++) {
                if (tanTable[i] >= ratio) {
                    normalizedAngle = i;
                    break;
                }
            }

            // Example: dx = -10, dy = 10 gives ratio 1024; entry 44 is 987 and entry 45 is 1024,
            // so the scan yields 45 and this branch returns 180 - 45 = 135.
            if (dx < 0 && dy >= 0) {
                normalizedAngle = 180 - normalizedAngle;
            }

            if (dx < 0 && dy < 0) {
                normalizedAngle += 180;
            }

            if (dx >= 0 && dy < 0) {
                normalizedAngle = 360 - normalizedAngle;
            }

            return normalizedAngle;
        } else {
            // A vertical vector gives 90 for positive dy and 270 otherwise, including the zero
            // vector.
            return dy > 0 ? 90 : 270;
        }
    }

    public static final int normalizeAngle(int angle) {
        return angle >= 360 ? angle - 360 : (angle < 0 ? angle + 360 : angle);
    }

    public static int randomBelow(int n) {
        // Shifting out the sign bit leaves 0..Integer.MAX_VALUE, so the remainder lies in 0..n-1;
        // n must be positive, and zero throws ArithmeticException.
        return (random.nextInt() >>> 1) % n;
    }

    public static int nextRandom(int n) {
        return random.nextInt(n);
    }

    /** A fresh seed for the shared generator, after a run of draws that should not repeat. */
    public static void reseed() {
        random.setSeed(System.currentTimeMillis());
    }

    public static int randomPick(int val1, int val2) {
        int k = random.nextInt(2);
        return k == 0 ? val1 : val2;
    }

    public static int abs(int n) {
        return n >= 0 ? n : -n;
    }

    // integer square root of the squared distance (Newton iteration)
    public static int distance(int x1, int y1, int x2, int y2) {
        // Example: (0,0) to (3,4) gives i = 25 and guesses 13, 7, 5, 5, so 5 is returned.
        // Iteration stops once two guesses differ by at most 1, so the result can be one off the
        // true root. A squared sum that wraps negative through int overflow also returns 0.
        int i = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (i <= 0)
            return 0;
        int k = (i + 1) / 2;
        while (true) {
            int j = k;
            k = (k + i / k) / 2;
            if (Math.abs(j - k) <= 1)
                break;
        }
        return k;
    }

    /**
     * XORs each byte with 0xFF in place and returns the same array; applying it twice restores the
     * original, which is how saveRecord and loadRecord pair up.
     */
    private static byte[] invertBytes(byte bytes[]) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++)
                bytes[i] ^= 255;

        }
        return bytes;
    }

    public static void saveRecord(String filename, byte data[])
            throws RecordStoreException {
        // The caller's array is inverted in place, so its contents change after the call.
        data = invertBytes(data);
        // The store name is a fixed prefix plus filename; the store is created if absent, and only
        // record 1 is used, overwritten when present and added otherwise.
        RecordStore store = RecordStore.openRecordStore((new StringBuffer("1.9.3")).append(filename).toString(), true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);

        }
        else {
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    public static byte[] loadRecord(String filename) {
        byte data[] = null;

        try {
            RecordStore store = RecordStore.openRecordStore((new StringBuffer("1.9.3")).append(filename).toString(), false);
            data = store.getRecord(1);
            store.closeRecordStore();
        } catch (Exception exception) {
            // Any failure, such as a missing store, yields null instead of an exception.
            return null;
        }
        data = invertBytes(data);
        return data;
    }

    public static void saveString(String filename, String str) {
        try {
            byte data[] = str.getBytes("UTF-8");
            saveRecord(filename, data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static String loadString(String filename) {
        byte data[] = loadRecord(filename);
        if (data == null)
        {
            return null;
        }

        String s;
        try {
            s = new String(data, "UTF-8");
        } catch (Exception exception) {
            s = new String(data);
        }
        return s;
    }

    public static Image cropImage(int x, int y, int w, int h, Image image) {
        int rgb[] = new int[w * h];

        // Copies the w by h region starting at (x, y) as ARGB pixels; the new image keeps their
        // alpha.
        image.getRGB(rgb, 0, w, x, y, w, h);
        return Image.createRGBImage(rgb, w, h, true);
    }

    public static Image createImageFromBytes(byte data[]) {
        return Image.createImage(data, 0, data.length);
    }

    public static void updateStateHash() {
        // The hash starts at 1 and adds each farm menu label's hashCode, so it follows the set of
        // labels but not their order, with int overflow wrapping.
        MainMenuScreen.stateHash = 1;
        for (int i = 0; i < FarmScreen.getInstance().menuItems.size(); i++) {
            MenuEntry menuItem = (MenuEntry) FarmScreen.getInstance().menuItems.elementAt(i);
            MainMenuScreen.stateHash += menuItem.label.hashCode();
        }
        MainMenuScreen.getInstance().refresh();
    }

    public static Image concatImages(byte[] data1, byte[] data2) {
        byte data[] = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data, 0, data1.length);
        System.arraycopy(data2, 0, data, data1.length, data2.length);
        return createImageFromBytes(data);
    }

    public static InputStream getResourceStream(String localPath) {
        return GameUtil.class.getResourceAsStream(localPath);
    }

    public static Image maskColor(Image image, int maskColor) {
        int width = image.getWidth();
        int height = image.getHeight();
        int px[] = new int[width * height];
        image.getRGB(px, 0, width, 0, 0, width, height);

        for (int i = 0; i < px.length; i++) {
            // Only pixels equal to maskColor in all 32 ARGB bits match; each becomes alpha 0, so
            // the result is transparent there.
            if (px[i] == maskColor) {
                px[i] = 0x00ffffff;
            }
        }

        return Image.createRGBImage(px, width, height, true);
    }
}
