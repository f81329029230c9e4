package kd.bos.util;

/**
 * Stand-in for the platform's configuration: the system property, else the environment
 * variable of that name, else the default.
 */
public class ConfigurationUtil {

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			value = System.getenv(key);
		}
		return value == null ? defaultValue : value;
	}
}
