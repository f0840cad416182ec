/*
 * Holds an uninterpreted run of bits in a BitSet, copied in from and out to byte arrays one whole
 * byte at a time; the offsets passed in are bit positions, turned into byte indexes by dividing by
 * 8.
 */
package com.tornevia.products.byteblower.frame;

import java.util.BitSet;

class RawField extends ProtocolField {
	private BitSet data;

	public RawField(int s) {
		super(s);
		data = new BitSet(s);
	}

	public RawField(int s, int o, byte[] buffer) {
		this(s);
		set(s, buffer, o);
	}
	
	public RawField(String s) {
		// The length comes from the byte count, so "abc" gives 24 bits.
		this(s.getBytes().length * 8, 0, s.getBytes());
	}

	/**
	 * Copies bufsize / 8 bytes and sets size to bufsize; e.g. bufsize 24 at offset 16 reads
	 * buffer[2] to buffer[4] and returns 40.
	 */
	public int set(int bufsize, byte[] buffer, int offset) {
		int initialOffset = offset;
		for (int i = 0; i < bufsize / 8; i++) {
			FrameUtil.byteToBitSet(buffer[i + offset / 8], data, i * 8);
		}
		size = bufsize;
		return initialOffset + size;
	}

	public int dump(byte[] buffer, int offset) {
		for (int i = 0; i < size / 8; i++) {
			buffer[offset / 8 + i] = FrameUtil.BitSettobyte(data, i * 8);
		}
		return offset + size;
	}

	public Object getValue() {
		return new Object();
	}

	@Override
	public String toString() {
		return FrameUtil.BitSettoString(data, 0, size);
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		RawField raw = new RawField(getSize());
		raw.data = (BitSet) data.clone();
		return raw;
	}
}
