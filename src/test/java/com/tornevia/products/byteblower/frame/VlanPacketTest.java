/*
 * Builds a VLAN tag carrying an ARP request, checks its bytes and parses it back. It also checks
 * that a clone's payload changes apart from the original, and that an EtherType above 0x7FFF
 * survives Java's signed short.
 */
package com.tornevia.products.byteblower.frame;

import static com.tornevia.products.byteblower.frame.EthernetPacketTest.dump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tornevia.products.byteblower.utils.Utils;

import org.junit.Test;

public class VlanPacketTest {

	@Test
	public void buildsAndParsesTagCarryingArp() {
		VlanPacket vlan = new VlanPacket();
		vlan.setPCP((byte) 5);
		vlan.setDE(true);
		vlan.setVID((short) 100);
		vlan.setProtocol(EthernetPacket.TYPE_Ipv4);
		vlan.setPayload(ARPPacketTest.arpRequest());
		byte[] bytes = dump(vlan);
		// B064 is PCP 5 (101), DE 1 and VID 100 = 0x064, packed as 1011 0000 0110 0100; 0800
		// follows as the protocol.
		assertEquals("B0640800" + ARPPacketTest.ARP_REQUEST, Utils.bufferToHexString(bytes));

		VlanPacket parsed = new VlanPacket(bytes.length * 8, bytes, 0);
		assertEquals(5, parsed.getPCP());
		assertTrue(parsed.getDE());
		assertEquals(100, parsed.getVID());
		assertEquals(EthernetPacket.TYPE_Ipv4, parsed.getProtocol());
		assertEquals(bytes.length * 8, parsed.set(bytes.length * 8, bytes, 0));
	}

	@Test
	public void clonedPayloadResizesTheClonedTag() {
		VlanPacket vlan = new VlanPacket();
		vlan.setPayload(ARPPacketTest.arpRequest());
		VlanPacket copy = (VlanPacket) vlan.clone(null);
		((ProtocolLayer) copy.getPayload()).setPayload(new RawField("pad"));
		// The pad adds 3 bytes = 24 bits to the copy's 32-bit tag plus 224-bit ARP, while the
		// original keeps 32 + 224.
		assertEquals(32 + 224 + 24, copy.getSize());
		assertEquals(32 + 224, vlan.getSize());
	}

	@Test
	public void carriesProtocolsAbove0x7FFF() {
		VlanPacket vlan = new VlanPacket();
		vlan.setProtocol(EthernetPacket.TYPE_Ipv6);
		byte[] bytes = dump(vlan);
		VlanPacket parsed = new VlanPacket(bytes.length * 8, bytes, 0);
		// TYPE_Ipv6 is 34525, above 0x7FFF, and it reads back unchanged; the short description
		// shows it in decimal.
		assertTrue(parsed.getProtocol() == EthernetPacket.TYPE_Ipv6);
		assertEquals("0->false->0->34525 ", parsed.getShortDesc());
	}
}
