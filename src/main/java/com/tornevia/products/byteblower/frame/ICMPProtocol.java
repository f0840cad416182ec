/*
 * Abstract base for layers that hold an ICMPPacket, attached through setICMP, and print
 * themselves.
 */
package com.tornevia.products.byteblower.frame;

abstract class ICMPProtocol extends ProtocolLayer
{
    ICMPPacket icmp = null;

    ICMPProtocol(int size)
    {
        super(size);
    }

    public void setICMP(ICMPPacket new_icmp)
    {
        this.icmp = new_icmp;
    }

    public abstract void print();
}
