package com.tornevia.products.byteblower.frame;

/**
 * This class represents a generic field at the lowest level in a frame. The generic functionalities are defined as abstract methods that
 * can be overridden by the specific classes.
 */
public abstract class ProtocolField {
	/** the max size of the buffer inside the fields */
	static final int BUFFER_SIZE = 9999;

	/** the size of the field */
	protected int size;

	/**
	 * Creates a new ProtocolField of this specified size
	 * 
	 * @param s
	 *            the size in bits
	 */
	ProtocolField(int s) {
		// size is in bits. Subclasses return the offset after the field from set and dump, so
		// calls chain; LongField, for example, returns offset + size.
		size = s;
	}

	/**
	 * Return the size in bits
	 * 
	 * @return the size in bits
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Set the field from a specified buffer at the given offset
	 * 
	 * @param bufsize
	 *            the size of the buffer
	 * @param buffer
	 *            the buffer
	 * @param offset
	 *            the offset within the buffer
	 * @return the offset after the field has been set
	 */
	public abstract int set(int bufsize, byte[] buffer, int offset);

	/**
	 * Dump the field to the specified buffer at the given offset
	 * 
	 * @param buffer
	 *            the buffer
	 * @param offset
	 *            the offset within the buffer
	 * @return the offset of the buffer after the write
	 */
	public abstract int dump(byte buffer[], int offset);

	/**
	 * parent is the object that will hold the copy. Layers link to it, while fields shown here
	 * ignore it.
	 */
	public abstract ProtocolField clone(ProtocolField parent);
}
