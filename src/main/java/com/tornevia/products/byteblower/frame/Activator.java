package com.tornevia.products.byteblower.frame;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in byteblower.frame; FrameLogger logs through its instance.
 */
public class Activator extends Plugin
{
	private static Activator plugin;

	public static Activator getDefault()
	{
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}
}
