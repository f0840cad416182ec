/*
 * Records a message in the plug-in's Eclipse log at error severity, then echoes it to standard
 * output.
 */
package com.tornevia.products.byteblower.frame.logger;

import com.tornevia.products.byteblower.frame.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FrameLogger {

	public static void log(String message)
	{
		Activator.getDefault().getLog().log(new Status( IStatus.ERROR, "byteblower.frame", IStatus.ERROR, message, null ));
		// Runs after the log call, so nothing is printed if logging throws.
		System.out.println("logged : " + message);
	}
	
}
