package com.tornevia.products.byteblower.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for a header made of ordered fields. Sizes and offsets are in bits, and the field list
 * order is the wire order.
 */
public abstract class ProtocolLayer extends ProtocolField {
	List<ProtocolField> fields;

	protected ProtocolLayer parent = null;

	ProtocolLayer() {
		this(-1);
	}

	ProtocolLayer(int s) {
		super(s);
		fields = new ArrayList<ProtocolField>();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			sb.append(fields.get(i));
			sb.append("-");
		}
		return sb.toString();
	}

	/**
	 * Reads the fields in list order, each one starting where the previous one ended and given
	 * what is left of bufsize after the bits already used. Returns -1 as soon as a field fails or
	 * more than bufsize is used.
	 */
	@Override
	public int set(int bufsize, byte[] buffer, int offset) {
		final int initialOffset = offset;
		size = 0;
		for (int i = 0; i < fields.size(); i++) {

			offset = fields.get(i).set(bufsize - (offset - initialOffset), buffer, offset);
			if (offset == -1 || offset - initialOffset > bufsize) {
				return -1;
			}
		}
		calcSize();
		return offset;
	}

	@Override
	public int dump(byte[] buffer, int offset) {
		int fieldsize = fields.size();
		for (int i = 0; i < fieldsize; i++) {
			ProtocolField field = fields.get(i);
			offset = field.dump(buffer, offset);
		}
		return offset;
	}

	/**
	 * Recomputes this layer's size as the sum of its field sizes, then walks up through parent so
	 * each enclosing layer's size takes in the new total.
	 */
	public void calcSize() {
		size = 0;
		int nofFields = fields.size();
		for (int i = 0; i < nofFields; i++) {
			size += fields.get(i).getSize();
		}
		if (parent != null)
			parent.calcSize();
	}

	public List<ProtocolField> getFields() {
		return fields;
	}

	public ProtocolField getField(int i) {
		return fields.get(i);
	}
	
	public abstract void setPayload(ProtocolField payload);
	public abstract ProtocolField getPayload();
	public abstract List<String> getFieldsNames();
	public abstract String getShortDesc();

	public void setParent(ProtocolLayer new_parent) {
		parent = new_parent;
	}

}
