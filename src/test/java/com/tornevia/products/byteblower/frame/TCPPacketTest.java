/*
 * Builds TCP segments over IPv4 and IPv6 and compares their exact hex. It then parses the IPv6 one
 * back, including a sequence number beyond the signed 32-bit range. In both cases the lengths are
 * set before the checksums are computed.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;

import com.tornevia.products.byteblower.utils.Utils;

import org.junit.Test;

public class TCPPacketTest {

	@Test
	public void buildsTcpOverIpv4() {
		Ipv4Packet ip = new Ipv4Packet();
		ip.do_default();
		ip.setSourceAddress("192.168.0.1");
		ip.setDestinationAddress("192.168.0.2");
		ip.setProtocol(Ipv4Packet.PROTO_TCP);
		TCPPacket tcp = new TCPPacket(ip);
		tcp.setSource(1025);
		tcp.setDestination(22);
		// Data offset 5 is five 32-bit words, a 20-byte header with no options.
		tcp.setDataOffset(5);
		tcp.setFlags("SYN");
		tcp.setWindow(1024);
		tcp.setPayload("abc");
		ip.setPayload(tcp);
		ip.autoSetLength();
		ip.doCheckSum();
		tcp.doCheckSum();
		// Total length 0x2B = 43 bytes: 20 IPv4 + 20 TCP + 3 payload.
		assertEquals("4518002B02780000FE0638E9C0A80001C0A800020401001600000000000000005002040062120000616263",
				Utils.bufferToHexString(dump(ip)));
	}

	@Test
	public void buildsAndParsesTcpOverIpv6() {
		Ipv6Packet ip6 = new Ipv6Packet();
		ip6.do_default();
		ip6.setSourceAddress("2001:db8::1");
		ip6.setDestinationAddress("2001:db8::2");
		ip6.setNextHeader(Ipv6Packet.PROTO_TCP);
		ip6.setHopLimit(64);
		TCPPacket tcp = new TCPPacket(ip6);
		tcp.setSource(40000);
		tcp.setDestination(80);
		// 0xFFFFFFF0 does not fit a signed int, so it is passed as a long and reads back as
		// 4294967280.
		tcp.setSequence(0xFFFFFFF0L);
		tcp.setACK(1);
		tcp.setDataOffset(5);
		tcp.setFlags("SYN|ACK");
		tcp.setWindow(65535);
		tcp.setPayload("GET /");
		ip6.setPayload(tcp);
		ip6.autoSetPayloadLength();
		tcp.doCheckSum();
		byte[] bytes = dump(ip6);
		// Payload length 0x0019 = 25 = 20 TCP + 5 bytes of "GET /"; next header 06, hop limit 0x40
		// = 64.
		assertEquals("600000000019064020010DB800000000000000000000000120010DB80000000000000000000000029C400050FFFFFFF0000000015012FFFFED700000474554202F",
				Utils.bufferToHexString(bytes));

		String addresses = "2001:0db8:0000:0000:0000:0000:0000:0001->2001:0db8:0000:0000:0000:0000:0000:0002";
		Ipv6Packet parsed = new Ipv6Packet(bytes.length * 8, bytes);
		assertEquals(addresses, parsed.getShortDesc());
		assertEquals(25, parsed.getPayloadLength());
		// Parsing from a RawField wrapping the bytes gives the same result as parsing the array.
		assertEquals(addresses, new Ipv6Packet(new RawField(bytes.length * 8, 0, bytes)).getShortDesc());

		// TCP starts at bit 320, after the 40-byte IPv6 header.
		TCPPacket parsedTcp = new TCPPacket(bytes.length * 8 - 320, bytes, 320);
		assertEquals(4294967280L, parsedTcp.getSequence());
		assertEquals(1, parsedTcp.getACK());
		// The flags read back as "ACK|SYN" although they were set as "SYN|ACK".
		assertEquals("ACK|SYN", parsedTcp.getFlags());
		assertEquals(0xED70, parsedTcp.getCheckSum());
		assertEquals(bytes.length * 8, parsedTcp.set(bytes.length * 8 - 320, bytes, 320));
		// 200 bits is fewer than the 320-bit IPv6 header, so set returns -1.
		assertEquals(-1, new Ipv6Packet().set(200, bytes, 0));
	}
}
