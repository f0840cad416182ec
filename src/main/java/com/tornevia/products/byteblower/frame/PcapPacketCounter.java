package com.tornevia.products.byteblower.frame;

import io.pkts.PacketHandler;
import io.pkts.packet.Packet;

import java.io.IOException;

/**
 * Counts the number of packets in a pcap
 *
 */
public class PcapPacketCounter implements PacketHandler
{
	int count = 0;

	/**
	 * Returning true keeps the loop going, so every packet is counted. The count is never reset,
	 * so use one instance per loop.
	 */
	@Override
	public boolean nextPacket(Packet packet) throws IOException
	{
		count++;
		return true;
	}
	
	/**
	 * @return the number of packets
	 */
	public int getCount()
	{
		return count;
	}
}
