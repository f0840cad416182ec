/*
 * Builds an Ethernet/IPv4/UDP frame layer by layer, dumps it to bytes and parses each layer back
 * from its bit offset. It then reads the pcap file named by the first argument. Last, it starts an
 * OSGi framework, installs bundles from the class path and calls a logging method inside the
 * plug-in bundle. Each inner layer's length is set before that layer becomes the outer payload,
 * and the two checksums are computed only after all payloads and lengths are in place. The log
 * file lives in a temporary storage directory and is printed after the framework has stopped.
 */
import com.tornevia.products.byteblower.frame.EthernetPacket;
import com.tornevia.products.byteblower.frame.FrameUtil;
import com.tornevia.products.byteblower.frame.Ipv4Packet;
import com.tornevia.products.byteblower.frame.UDPPacket;
import com.tornevia.products.byteblower.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Builds an Ethernet/IPv4/UDP frame, parses it back, reads a pcap file, then starts the plug-in
 * byteblower.frame in Equinox and logs through FrameLogger.
 */
public class FrameExample {
	public static void main(String[] args) throws Exception {
		EthernetPacket eth = new EthernetPacket();
		eth.do_default();
		eth.setDA("00:11:22:33:44:55");
		eth.setSA("66-77-88-99-aa-bb");
		Ipv4Packet ip = new Ipv4Packet(eth);
		ip.do_default();
		ip.setSourceAddress("10.0.0.1");
		ip.setDestinationAddress("10.0.0.2");
		UDPPacket udp = new UDPPacket(ip);
		udp.setSource(1234);
		udp.setDestination(5678);
		udp.setPayload("hello world!");
		udp.autoSetLength();
		ip.setPayload(udp);
		ip.autoSetLength();
		eth.setPayload(ip);
		ip.doCheckSum();
		udp.doCheckSum();
		// getSize is in bits, so the buffer holds getSize() / 8 bytes.
		byte[] bytes = new byte[eth.getSize() / 8];
		eth.dump(bytes, 0);
		System.out.println("frame:    " + Utils.bufferToHexString(bytes));
		System.out.println("layers:   " + eth.getShortDesc() + "| " + ip.getShortDesc() + " | " + udp.getShortDesc());

		int bits = bytes.length * 8;
		System.out.println("Ethernet: " + new EthernetPacket(bits, bytes).getShortDesc());
		// Offsets are in bits: the 14-byte Ethernet header ends at 112, and the 20-byte IPv4
		// header ends at 112 + 160 = 272, where UDP starts.
		System.out.println("IPv4:     " + new Ipv4Packet(bits - 112, bytes, 112));
		System.out.println("UDP:      " + new UDPPacket(bits - 272, bytes, 272));

		// args[0] must be a pcap path; with no argument this throws
		// ArrayIndexOutOfBoundsException.
		System.out.println("pcap:     " + FrameUtil.getnrPacketsInPcap(args[0]) + " packets, the first "
				+ FrameUtil.pcapToHexString(args[0], 1));

		// The plug-in in its host: Equinox with org.eclipse.core.runtime, from this class path.
		Path storage = Files.createTempDirectory("equinox");
		// The osgi.logfile setting sends the Eclipse log to this file, which is printed at the
		// end.
		Path log = storage.resolve("eclipse.log");
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		config.put("osgi.logfile", log.toString());
		// Takes the first FrameworkFactory that ServiceLoader finds on the class path; if there is
		// none, next() throws NoSuchElementException.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			Bundle plugin = null;
			// Installs the Eclipse bundles except the org.eclipse.osgi jar, which is the running
			// framework itself, plus the OSGi service bundles and the directory named "classes"
			// that holds the plug-in; the reference: form lets Equinox use each entry in place.
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
				File file = new File(entry);
				String name = file.getName();
				if ((name.startsWith("org.eclipse.") && !name.startsWith("org.eclipse.osgi-"))
						|| name.startsWith("org.osgi.service.") || name.equals("classes")) {
					Bundle bundle = context.installBundle("reference:" + file.toURI());
					if (name.equals("classes"))
						plugin = bundle;
				}
			}
			// Bundles are started only after every install, so each start finds the other bundles
			// already installed.
			for (Bundle bundle : context.getBundles())
				bundle.start();
			// Reflection through the plug-in bundle loads FrameLogger from that bundle's class
			// loader; if no "classes" entry was found, plugin is still null here and this throws.
			plugin.loadClass("com.tornevia.products.byteblower.frame.logger.FrameLogger")
					.getMethod("log", String.class).invoke(null, "hello from byteblower.frame");
		} finally {
			// waitForStop blocks for up to 10 seconds, so the log file is read only after
			// shutdown.
			framework.stop();
			framework.waitForStop(10000);
		}
		System.out.print(Files.readString(log));
	}
}
