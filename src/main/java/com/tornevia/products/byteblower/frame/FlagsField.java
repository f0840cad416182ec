/*
 * Holds a run of named bits, where the i-th name in a "|"-separated list labels bit i. The bits
 * live in a BitSet: set(int, byte[], int) reads them one by one from a buffer and dump writes them
 * back, while set(String), reset and get work on them by name. toString lists the names of the set
 * bits, joined with "|".
 */
package com.tornevia.products.byteblower.frame;

import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class FlagsField extends ProtocolField
{
	private BitSet flags;
	private Vector<String> fnames;
	private String delim = "|";

	public FlagsField(int size, String names)
	{
		super(size);
		fnames = new Vector<String>(5);
		flags = new BitSet(size);
		// StringTokenizer drops empty tokens, so "A||B" yields two names, A and B.
		StringTokenizer st = new StringTokenizer(names, delim);
		while (st.hasMoreTokens())
		{
			fnames.addElement(st.nextToken());
		}
	}

	private FlagsField(int size)
	{
		super(size);
		fnames = new Vector<String>();
		flags = new BitSet(size);
		// Builder function for clone
	}

	FlagsField(int size, int offset, byte[] buffer, String names)
	{
		this(size, names);
		set(size, buffer, offset);
	}

	public Object getValue()
	{
		return flags;
	}

	public String toString()
	{
		boolean nfirst = false;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < size; i++)
		{
			if (flags.get(i))
			{
				if (nfirst)
					sb.append(delim);
				nfirst = true;
				sb.append(fnames.elementAt(i));
			}
		}

		return sb.toString();
	}

	public void set(String names)
	{

		// A string containing the delimiter replaces the whole set, while a single name only adds:
		// "A|B" leaves exactly A and B set, but "B" keeps any bits already set and adds B.
		if (names.indexOf(delim) != -1)
		{
			for (int i = 0; i < size; i++)
			{
				flags.clear(i);
			}
		}

		StringTokenizer st = new StringTokenizer(names, delim);
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			for (int i = 0; i < size; i++)
			{
				// A token that matches no name sets nothing and is ignored.
				if (tmp.equals(fnames.elementAt(i)))
					flags.set(i);
			}
		}
	}

	/**
	 * Reads size bits starting at bit position offset; if bufsize is smaller than size it returns
	 * -1 without changing any flag.
	 */
	public int set(int bufsize, final byte[] buffer, int offset)
	{
		final int initialOffset = offset;
		if (bufsize < size)
			return -1;

		for (int i = 0; i < size; i++)
		{
			if (FrameUtil.getBit(buffer, offset + i) != 0)
			{
				flags.set(i);
			} else
			{
				flags.clear(i);
			}
		}

		return initialOffset + size;
	}

	public int dump(byte[] buffer, int offset)
	{
		for (int i = 0; i < size; i++)
		{
			if (flags.get(i))
			{
				FrameUtil.setBit(buffer, offset + i);
			} else
			{
				FrameUtil.resetBit(buffer, offset + i);
			}
		}
		// Returns the position just past the field, matching what set returns.
		return offset + size;
	}

	public void reset(String names)
	{
		StringTokenizer st = new StringTokenizer(names, delim);
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			for (int i = 0; i < size; i++)
			{
				if (tmp.equals(fnames.elementAt(i)))
					flags.clear(i);
			}
		}
	}

	public Vector<String> getNames()
	{
		return fnames;
	}

	boolean get(String name)
	{
		for (int i = 0; i < size; i++)
		{
			if (name.equals(fnames.elementAt(i)))
				return flags.get(i);
		}
		// Names that are not in the list read as false.
		return false;
	}

	/**
	 * @return duplicated this-field from non-packet object without member modifiers
	 **/
	@Override
	public ProtocolField clone(ProtocolField parent)
	{
		FlagsField flagsField = new FlagsField(getSize());
		// Strings are immutable, so copying the name list suffices; the BitSet is cloned:
		flagsField.flags = (BitSet) flags.clone();
		// A new Vector, so later changes to one name list do not reach the other.
		flagsField.fnames = new Vector<String>(fnames);
		return flagsField;
	}
}
