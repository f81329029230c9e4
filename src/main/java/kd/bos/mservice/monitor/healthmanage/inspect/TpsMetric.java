package kd.bos.mservice.monitor.healthmanage.inspect;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests per second: the host adds one for each request, and touchLastStatistics turns the
 * count since its last call into the last TPS.
 */
public class TpsMetric {

	private static final TpsMetric instance = new TpsMetric();

	private final AtomicLong requestCount = new AtomicLong();
	private volatile long lastTime = System.currentTimeMillis();
	private volatile double lastTps;

	public static TpsMetric getInstance() {
		return instance;
	}

	public void init() {
		requestCount.set(0);
		lastTime = System.currentTimeMillis();
	}

	public void addRequest() {
		requestCount.incrementAndGet();
	}

	public void touchLastStatistics() {
		long now = System.currentTimeMillis();
		long count = requestCount.getAndSet(0);
		if (now > lastTime) {
			lastTps = count * 1000.0 / (now - lastTime);
		}
		lastTime = now;
	}

	public double getLastTps() {
		return lastTps;
	}
}
