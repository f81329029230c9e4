package kd.bos.instance;

import java.util.UUID;

/**
 * Stand-in for the platform's instance identity, read from the system properties clusterName,
 * appName and instanceId. The default instance id is the app name, "-" and a random part.
 */
public class Instance {

	private static final String instanceId = System.getProperty("instanceId",
			getAppName() + "-" + UUID.randomUUID().toString().substring(0, 8));

	public static String getClusterName() {
		return System.getProperty("clusterName", "default");
	}

	public static String getAppName() {
		return System.getProperty("appName", "mservice");
	}

	public static String getInstanceId() {
		return instanceId;
	}

	public static String getAppNameFromInstanceId(String id) {
		int index = id.lastIndexOf('-');
		return index > 0 ? id.substring(0, index) : id;
	}
}
