/*
 * Pseudo-random number source built on the RC4 key schedule and output step. The constructor
 * shuffles a 256-entry permutation with the seed bytes. Each nextByte advances the i and j indices
 * to produce one byte.
 */
package Nothing;

public final class RC4Random {
	private int[] state = new int[256];
	private int i = 0, j = 0;

	private void swap(final int a, final int b) {
		final int temp = this.state[a];
		this.state[a] = this.state[b];
		this.state[b] = temp;
	}

	public RC4Random(final byte[] seed) {
		for (int n = 0; n < 256; n++) {
			this.state[n] = n;
		}
		int i = 0;
		for (int n = 0; n < 256; n++) {
			// Seed bytes are signed, but & 255 keeps the index in 0–255; the seed must be
			// non-empty for n % seed.length.
			i = (i + this.state[n] + seed[n % seed.length]) & 255;
			this.swap(n, i);
		}
	}

	private int nextByte() {
		this.i = (this.i + 1) & 255;
		this.j = (this.j + this.state[this.i]) & 255;
		this.swap(this.i, this.j);
		return this.state[(this.state[this.i] + this.state[this.j]) & 255];
	}

	public final int nextInt() {
		// Four bytes are packed low byte first, so the top byte can make the result negative.
		return this.nextByte() + (this.nextByte() << 8) + (this.nextByte() << 16) + (this.nextByte() << 24);
	}
}
