package com.tornevia.products.byteblower.frame;

/** Represents a field carrying a long value */
class LongField extends ProtocolField {
	private long value = 0;

	/**
	 * Create a new LongField of this size
	 * 
	 * @param s
	 *            the size in bits
	 */
	public LongField(int s) {
		super(s);
	}

	public Object getValue() {
		return new Long(value);
	}

	public int dump(byte[] buffer, int offset) {
		long tempvalue = value;
		// Offsets are in bits. When offset and size are both whole bytes, the value is written
		// big-endian ending at byte offset/8 + size/8 - 1. Otherwise it is written bit by bit from
		// the last bit back. For example, size 16 at offset 8 with 0x1234 gives buffer[1]=0x12 and
		// buffer[2]=0x34.
		if (((offset % 8) == 0) && (size % 8 == 0)) {
			for (int i = size / 8 + offset / 8; i > offset / 8; i--) {
				buffer[i - 1] = (byte) (tempvalue % 256);
				tempvalue >>= 8;
			}
		} else {
			for (int i = size; i > 0; i--) {
				if ((tempvalue & 1) == 1) {
					FrameUtil.setBit(buffer, offset + i - 1);
				} else {
					FrameUtil.resetBit(buffer, offset + i - 1);
				}
				tempvalue >>= 1;
			}
		}
		return offset + size;
	}

	/**
	 * return the string representation of the field
	 * 
	 * @return the value of the field as a string
	 */
	public String toString() {
		return Long.toString(value);
	}

	/**
	 * Set the long value of the field
	 * 
	 * @param v
	 *            the new value
	 */
	void set(long v) {
		value = v;
	}

	public int set(int bufsize, byte[] buffer, int offset) {
		// bufsize is not checked. The bytes are read big-endian, and 0xFF & strips each byte's
		// sign extension. Sizes above 64 bits keep only the low 64 bits.
		value = 0;

		if ((size % 8 == 0) && (offset % 8 == 0)) {
			for (int i = 0; i < (size / 8); i++) {
				value *= 256;
				value += 0xFF & buffer[offset / 8 + i];
			}
		} else {
			for (int i = 0; i < size; i++) {
				value <<= 1;
				if (FrameUtil.getBit(buffer, offset + i) > 0) {
					++value;
				}
			}
		}
		return offset + size;
	}

	public long getLongValue() {
		return value;
	}

	@Override
	public ProtocolField clone(ProtocolField parent) {
		LongField longCopy = new LongField(getSize());
		longCopy.value = value;
		return longCopy;
	}
}
