package kd.bos.thread;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the platform's OOM observer: records the first OutOfMemoryError that kills a
 * thread. The handler is installed when the class loads and hands on to the one before it.
 */
public class OutOfMemoryObserver {

	private static volatile String firstOOMStack;

	static {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (e instanceof OutOfMemoryError && firstOOMStack == null) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				firstOOMStack = "thread " + thread.getName() + ": " + sw;
			}
			if (previous != null) {
				previous.uncaughtException(thread, e);
			} else {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				e.printStackTrace();
			}
		});
	}

	public static boolean hasOOM() {
		return firstOOMStack != null;
	}

	public static String getFirstOOMStack() {
		return firstOOMStack;
	}
}
