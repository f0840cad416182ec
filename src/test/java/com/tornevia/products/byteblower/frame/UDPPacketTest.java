/*
 * Builds a UDP datagram over IPv6, compares its exact bytes and checks that a clone keeps the
 * size.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;

import com.tornevia.products.byteblower.utils.Utils;

import org.junit.Test;

public class UDPPacketTest {

	@Test
	public void buildsUdpOverIpv6() {
		Ipv6Packet ip6 = new Ipv6Packet();
		ip6.do_default();
		ip6.setSourceAddress("fe80::1");
		ip6.setDestinationAddress("ff02::1:2");
		ip6.setNextHeader(Ipv6Packet.PROTO_UDP);
		ip6.setHopLimit(1);
		UDPPacket udp = new UDPPacket(ip6);
		udp.setSource(546);
		udp.setDestination(547);
		udp.setPayload("dhcp");
		// UDP length 0x000C = 12, 8 header bytes + 4 of "dhcp", and the IPv6 payload length
		// matches it; the checksum is computed after both are set.
		udp.autoSetLength();
		ip6.setPayload(udp);
		ip6.autoSetPayloadLength();
		udp.doCheckSum();
		assertEquals("60000000000C1101FE800000000000000000000000000001FF02000000000000000000000001000202220223000C363164686370",
				Utils.bufferToHexString(dump(ip6)));
		// Only the sizes of the original and the clone are compared.
		assertEquals(ip6.getSize(), ip6.clone(null).getSize());
	}
}
