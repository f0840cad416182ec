/*
 * Builds an ARP request, checks its 28-byte wire form, parses it back field by field and checks
 * that too few bits are rejected; arpRequest is shared with the pcap and VLAN tests.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;

import com.tornevia.products.byteblower.utils.Utils;

import org.junit.Test;

public class ARPPacketTest {
	/**
	 * Hardware type 1, protocol 0x0800, lengths 6 and 4, operation 1, sender MAC and IP, an
	 * all-zero target MAC, then the target IP.
	 */
	static final String ARP_REQUEST = "0001080006040001001122334455C0A8010A000000000000C0A80101";

	static ARPPacket arpRequest() {
		ARPPacket arp = new ARPPacket();
		arp.setOperation(ARPPacket.OPERATION_REQUEST);
		arp.setSHA("00-11-22-33-44-55");
		arp.setSPA("192.168.1.10");
		arp.setTPA("192.168.1.1");
		return arp;
	}

	@Test
	public void buildsAndParsesRequest() {
		byte[] bytes = dump(arpRequest());
		assertEquals(ARP_REQUEST, Utils.bufferToHexString(bytes));

		ARPPacket parsed = new ARPPacket();
		// set returns the end bit offset, 28 bytes × 8 = 224; with 212 or 150 bits available it
		// returns -1.
		assertEquals(224, parsed.set(bytes.length * 8, bytes, 0));
		assertEquals(ARPPacket.OPERATION_REQUEST, parsed.getOperation());
		assertEquals(ARPPacket.PROTOCOL_TYPE_IPV4, parsed.getProType());
		assertEquals("00-11-22-33-44-55", parsed.getSHA());
		assertEquals("192.168.1.10", parsed.getSPA());
		assertEquals("00-00-00-00-00-00", parsed.getTHA());
		assertEquals("192.168.1.1", parsed.getTPA());
		assertEquals("192.168.1.10->192.168.1.1", parsed.getShortDesc());
		assertEquals(-1, parsed.set(bytes.length * 8 - 12, bytes, 0));
		assertEquals(-1, parsed.set(150, bytes, 0));
	}
}
