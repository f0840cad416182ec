package com.tornevia.products.byteblower.frame.logger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class FrameLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsThroughThePluginInEquinox() throws Exception {
		Path log = folder.getRoot().toPath().resolve("eclipse.log");
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, folder.newFolder("storage").getPath());
		config.put("osgi.logfile", log.toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			Bundle plugin = null;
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
			for (Bundle bundle : context.getBundles())
				bundle.start();
			plugin.loadClass(FrameLogger.class.getName()).getMethod("log", String.class).invoke(null, "logged in its host");
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
		String written = Files.readString(log);
		assertTrue(written, written.contains("!ENTRY byteblower.frame 4 4 "));
		assertTrue(written, written.contains("!MESSAGE logged in its host"));
	}
}
