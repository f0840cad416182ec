/*
 * Represents an IPv4 address as four 8-bit IntegerFields, one per octet, starting out as
 * 127.0.0.1. Parsing and dumping delegate to each octet in turn, so the octets sit in the buffer
 * in the order a, b, c, d. The address can also be set from dotted text, from four ints, or from
 * one packed 32-bit int.
 */
package com.tornevia.products.byteblower.frame;

import java.util.StringTokenizer;

class Ipv4AddressField extends ProtocolField
{
    private IntegerField a = new IntegerField(8);
    private IntegerField b = new IntegerField(8);
    private IntegerField c = new IntegerField(8);
    private IntegerField d = new IntegerField(8);

    /**
     * The size is checked against the buffer when parsing but does not change the four 8-bit
     * octets.
     */
    Ipv4AddressField(int size)
    {
        super(size);
        this.a.set(127);
        this.b.set(0);
        this.c.set(0);
        this.d.set(1);
    }

    @Override
    public int set(int bufsize, byte[] buffer, int offset)
    {
        final int initialOffset = offset;
        int used = 0;
        // Fewer bits than the four octets need: -1, as IntegerField gives, and no octet is read.
        if (bufsize < getSize())
        {
            return -1;
        }
        // Each octet is offered the bits not yet used, and used reaches 32 after the fourth.
        offset = this.a.set(bufsize - used, buffer, offset);
        used = offset - initialOffset;
        offset = this.b.set(bufsize - used, buffer, offset);
        used = offset - initialOffset;
        offset = this.c.set(bufsize - used, buffer, offset);
        used = offset - initialOffset;
        offset = this.d.set(bufsize - used, buffer, offset);
        used = offset - initialOffset;
        return (initialOffset + used);
    }

    private void set(int octetA, int octetB, int octetC, int octetD)
    {
        this.a.set(octetA);
        this.b.set(octetB);
        this.c.set(octetC);
        this.d.set(octetD);
    }

    private void set(int address)
    {
        this.d.set(address & 0xFF);
        address = address >> 8;
        this.c.set(address & 0xFF);
        address = address >> 8;
        this.b.set(address & 0xFF);
        address = address >> 8;
        this.a.set(address & 0xFF);
    }

    void set(String str)
    {
        // Takes the first four dot-separated tokens; with fewer, nextToken throws
        // NoSuchElementException, and any further tokens are not read.
        final StringTokenizer st = new StringTokenizer(str, ".");
        this.a.set(st.nextToken());
        this.b.set(st.nextToken());
        this.c.set(st.nextToken());
        this.d.set(st.nextToken());
    }

    public Object getValue()
    {
        System.out.println("IPAddrerss::getValue() - Missing...");
        return new Object();
    }

    @Override
    public int dump(byte[] buffer, int offset)
    {
        offset = this.a.dump(buffer, offset);
        offset = this.b.dump(buffer, offset);
        offset = this.c.dump(buffer, offset);
        offset = this.d.dump(buffer, offset);
        return offset;
    }

    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.a.toString());
        sb.append(".");
        sb.append(this.b.toString());
        sb.append(".");
        sb.append(this.c.toString());
        sb.append(".");
        sb.append(this.d.toString());
        return sb.toString();
    }

    public static void main(String[] argv)
    {
        final Ipv4AddressField a1 = new Ipv4AddressField(32);
        final Ipv4AddressField a2 = new Ipv4AddressField(32);
        a1.set("127.0.0.1");
        a2.set(0xFF030201);
        System.out.println(a1.toString());
        System.out.println(a2.toString());
    }

    @Override
    public ProtocolField clone(ProtocolField parent)
    {
        final Ipv4AddressField ipv4 = new Ipv4AddressField(getSize());
        // Copies the four octet values into a fresh address of the same size.
        ipv4.set(this.a.value, this.b.value, this.c.value, this.d.value);

        return ipv4;
    }
}
