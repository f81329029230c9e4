package kd.bos.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's per-thread operation context: each calling thread gets one.
 */
public class OperationContextCreator {

	private static final ThreadLocal<Map<String, Object>> context = ThreadLocal.withInitial(HashMap::new);

	public static Map<String, Object> getOrCreateForBos() {
		return context.get();
	}
}
