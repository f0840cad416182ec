/*
 * A protocol number with a label is named ("UDP"), while an unlabelled number such as 47 falls
 * back to its decimal text.
 */
package com.tornevia.products.byteblower.frame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Ipv4PacketTest {

	@Test
	public void namesProtocolsPastTheLabels() {
		Ipv4Packet ip = new Ipv4Packet();
		ip.setProtocol(Ipv4Packet.PROTO_UDP);
		assertEquals("UDP", ip.getProtocolName());
		ip.setProtocol(47);
		assertEquals("47", ip.getProtocolName());
	}
}
