/*
 * Plain holder for a sample byte array and two parallel short arrays of starts and lengths.
 */
package Nothing;

public final class AudioData {
   public byte[] samples;
   public short[] starts;
   public short[] lengths;
}
