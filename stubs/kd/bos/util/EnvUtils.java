package kd.bos.util;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the platform's environment helper: this JVM's pid, and whether it runs in a
 * container.
 */
public class EnvUtils {

	public static long getPid() {
		return ProcessHandle.current().pid();
	}

	public static boolean isRunningInsideContainer() {
		return Files.exists(Paths.get("/.dockerenv")) || System.getenv("KUBERNETES_SERVICE_HOST") != null;
	}
}
