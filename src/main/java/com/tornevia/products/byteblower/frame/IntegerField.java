/*
 * Holds an integer of a given bit width and moves it between that value and a byte array or
 * BitSet, most significant bit first. Byte-aligned reads and writes take a whole-byte path; any
 * other offset or width goes bit by bit through FrameUtil. Optional labels let toString show a
 * name in place of the number.
 */
package com.tornevia.products.byteblower.frame;

import java.util.BitSet;

class IntegerField extends ProtocolField
{
    /**
     * Package-visible so Ipv4AddressField can read the octet values directly.
     */
    int value = 0;
    private String[] labels = null;

    IntegerField(int size)
    {
        super(size);
    }

    public Object getValue()
    {
        return new Integer(this.value);
    }

    void setLabels(String[] newLabels)
    {
        // The array is copied, so later edits by the caller do not change the labels.
        this.labels = newLabels.clone();
    }

    @Override
    public int dump(byte[] buffer, int offset)
    {
        int tempvalue = this.value;
        // Offsets and size are in bits; the byte path applies only when both fall on byte
        // boundaries.
        if (offset % 8 == 0 && this.size % 8 == 0)
        {
            // Writes bytes from the last one backward, low byte first, which gives big-endian
            // order: value 0x1234 with size 16 at offset 16 stores 0x12 in buffer[2] and 0x34 in
            // buffer[3].
            for (int i = (this.size / 8) + (offset / 8); i > (offset / 8); i--)
            {
                buffer[i - 1] = (byte) (tempvalue % 256);
                tempvalue = tempvalue >> 8;
            }
        }
        else
        {
            // The lowest bit goes to position offset + size - 1, and each shift moves one position
            // left; value 5 in 4 bits at offset 4 sets bits 5 and 7 and clears bits 4 and 6.
            for (int i = this.size; i > 0; i--)
            {
                if ((tempvalue & 1) == 1)
                {
                    FrameUtil.setBit(buffer, offset + i - 1);
                }
                else
                {
                    FrameUtil.resetBit(buffer, offset + i - 1);
                }
                tempvalue = tempvalue >> 1;
            }
        }
        return offset + this.size;
    }

    int dump(BitSet bs, int offset)
    {
        int temp = this.value;
        for (int i = this.size - 1; i >= 0; i--)
        {
            if ((temp % 2) == 1)
            {
                bs.set(offset + i);
            }
            else
            {
                bs.clear(offset + i);
            }
            temp = temp >> 1;
        }
        return offset + this.size;
    }

    @Override
    public String toString()
    {
        // Labels are indexed by value, so 17 picks the eighteenth label; values past the end of
        // the array fall back to decimal.
        if ((this.labels != null) && (this.value < this.labels.length))
        {
            return this.labels[this.value];
        }
        return Integer.toString(this.value);
    }

    String toHexString()
    {
        if ((this.labels != null) && (this.value < this.labels.length))
        {
            return this.labels[this.value];
        }
        // Only the low 8 bits are shown, so 0x1234 prints as "34".
        return Integer.toString(0x000000FF & this.value, 16);
    }

    void set(int newValue)
    {
        this.value = newValue;

    }

    void set(String str)
    {
        // Decimal only; a non-numeric string makes parseInt throw NumberFormatException and leaves
        // the value as it was.
        this.value = Integer.parseInt(str);
    }

    int set(BitSet bs, int offset)
    {
        // Reads size bits starting at offset, the first bit being the most significant.
        this.value = 0;
        for (int i = 0; i < this.size; i++)
        {
            this.value = this.value << 1;
            if (bs.get(i + offset))
            {
                this.value++;
            }
        }
        return offset + this.size;
    }

    @Override
    public int set(int bufsize, byte[] buffer, int offset)
    {
        // Too few bits left: returns -1 and leaves the old value in place.
        if (bufsize < this.size)
        {
            return -1;
        }
        this.value = 0;
        if (((this.size % 8) == 0) && ((offset % 8) == 0))
        {
            for (int i = 0; i < (this.size / 8); i++)
            {
                this.value *= 256;
                // Bytes accumulate big-endian and are masked so they count as unsigned: 0x01 then
                // 0x02 give 258.
                this.value += 0x000000FF & buffer[(offset / 8) + i];
            }
        }
        else
        {
            for (int i = 0; i < this.size; i++)
            {
                this.value = this.value << 1;
                if (FrameUtil.getBit(buffer, offset + i) > 0)
                {
                    this.value++;
                }
            }
        }
        return offset + this.size;

    }

    public int getIntValue()
    {
        return this.value;
    }

    @Override
    public ProtocolField clone(ProtocolField parent)
    {
        // Copies size, value and labels.
        final IntegerField intField = new IntegerField(getSize());
        intField.value = this.value;
        // Both fields then refer to the same labels array.
        intField.labels = this.labels;

        return intField;
    }
}
