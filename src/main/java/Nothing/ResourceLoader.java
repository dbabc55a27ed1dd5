package Nothing;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads a packed resource file into memory and serves its entries by name. The constructor reads a
 * one-byte count, then for each entry a length-prefixed XOR-coded name and a two-byte size, then
 * all entry data as one block, which it decodes in place; offsets are running sums of sizes. load
 * makes the one static instance, loadImage looks names up in it, and release closes and drops it,
 * so use follows load, then lookup, then release, with one pack open at a time.
 */
public final class ResourceLoader {
   static ResourceLoader instance;
   private String[] names;
   private int[] offsets;
   private int[] sizes;
   private byte[] data;
   private int count;
   /**
    * Header bytes consumed: 1 for the count plus name length + 3 per entry, for the length byte
    * and two size bytes.
    */
   private int pos;
   private String path;
   // XOR key used to decode the packed resource file
   private byte[] xorKey = "RESOURCE_XOR_KEY".getBytes();
   private int keyLength = xorKey.length;
   private DataInputStream stream;

   public ResourceLoader() {
   }

   public static void release() {
      instance.closeStream();
      instance = null;
      System.gc();
   }

   public ResourceLoader(String path) {
      int offset = 0;
      int total = 0;
      this.path = path;
      this.pos = 0;
      this.stream = new DataInputStream(this.getClass().getResourceAsStream(this.path));

      try {
         // The count is one unsigned byte, so a pack holds at most 255 entries.
         this.count = this.stream.readUnsignedByte();
         ++this.pos;
         this.names = new String[this.count];
         this.offsets = new int[this.count];
         this.sizes = new int[this.count];

         for(int i = 0; i < this.count; ++i) {
            byte nameLength = this.stream.readByte();
            byte[] nameBytes = new byte[nameLength];
            this.stream.read(nameBytes);
            this.decrypt(nameBytes);
            this.names[i] = new String(nameBytes);
            // Sizes 100 and 40 give offsets 0 and 100 and a 140-byte data block.
            this.offsets[i] = offset;
            this.sizes[i] = this.stream.readUnsignedShort();
            offset += this.sizes[i];
            total += this.sizes[i];
            this.pos += nameLength + 3;
         }

         this.data = new byte[total];
         this.stream.readFully(this.data);
         // The key index restarts at 0 for the data block, independent of the names.
         this.decrypt(this.data);
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The stream is closed once header and data are in memory, so lookups need no open stream.
      this.closeStream();
   }

   /**
    * Appends .png and looks the name up in the current instance; returns null when no entry
    * matches, and load must have run first.
    */
   public static Image loadImage(String name) {
      return instance.createImage((new StringBuffer(String.valueOf(name))).append(".png").toString());
   }

   public static void load(String name) {
      instance = new ResourceLoader((new StringBuffer(String.valueOf(Strings.resourcePath()))).append(name).toString());
   }

   // XOR-decodes the buffer in place
   private void decrypt(byte[] bytes) {
      int length = bytes.length;

      // The key repeats every keyLength bytes; applying XOR twice restores the input.
      for(int i = 0; i < length; ++i) {
         bytes[i] = (byte)(bytes[i] ^ this.xorKey[i % this.keyLength]);
      }

   }

   private void closeStream() {
      try {
         if(this.stream == null) {
            return;
         }

         this.stream.close();
      } catch (IOException ignored) {
      }

   }

   private Image createImage(String name) {
      for(int i = 0; i < this.count; ++i) {
         // Exact, case-sensitive name match; if names repeat, the first wins.
         if(this.names[i].compareTo(name) == 0) {
            return Image.createImage(this.data, this.offsets[i], this.sizes[i]);
         }
      }

      return null;
   }

   public final byte[] getBytes(String name) {
      for(int i = 0; i < this.count; ++i) {
         if(this.names[i].compareTo(name) == 0) {
            // Returns a fresh copy, so callers may modify it without changing the shared block.
            byte[] result = new byte[this.sizes[i]];
            System.arraycopy(this.data, this.offsets[i], result, 0, this.sizes[i]);
            return result;
         }
      }

      return null;
   }
}
