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
		for (int loop1 = 0; loop1 < 256; loop1++) {
			this.state[loop1] = loop1;
		}
		int i = 0;
		for (int loop1 = 0; loop1 < 256; loop1++) {
			i = (i + this.state[loop1] + seed[loop1 % seed.length]) & 255;
			this.swap(loop1, i);
		}
	}

	private int nextByte() {
		this.i = (this.i + 1) & 255;
		this.j = (this.j + this.state[this.i]) & 255;
		this.swap(this.i, this.j);
		return this.state[(this.state[this.i] + this.state[this.j]) & 255];
	}

	public final int nextInt() {
		return this.nextByte() + (this.nextByte() << 8) + (this.nextByte() << 16) + (this.nextByte() << 24);
	}
}
