package kd.bos.bundle;

import java.text.MessageFormat;

/**
 * Stand-in for the platform's language bundles: the default text, formatted with the args.
 */
public class Resources {

	public static String get(String project, String key, String defaultText, Object[] args) {
		return MessageFormat.format(defaultText, args);
	}
}
