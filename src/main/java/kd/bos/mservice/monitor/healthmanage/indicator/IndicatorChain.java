/*
 * Singleton registry of the node's indicators, built when the class first loads. Each of the three
 * indicators created in the constructor is configured from system properties, then stored under
 * its name. touch samples the enabled indicators in that same order.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.monitor.healthmanage.ServiceHealthIndicatorConfig;
import kd.bos.mservice.monitor.items.Indicator;

/**
 * The node's indicators by name, in registration order.
 */
public class IndicatorChain {

	private static final IndicatorChain instance = new IndicatorChain();

	private final Map<String, Indicator> indicators = new LinkedHashMap<>(4);

	private IndicatorChain() {
		register(new FullGCStatics());
		register(new PodCpuIndicator());
		register(new HeapMemoryIndicator());
	}

	/**
	 * Configuring before storing means every stored indicator already has its settings. An
	 * indicator with the same name as an earlier one replaces it but takes the earlier one's place
	 * in the LinkedHashMap order.
	 */
	private void register(Indicator indicator) {
		ServiceHealthIndicatorConfig.configure(indicator);
		indicators.put(indicator.getName(), indicator);
	}

	public static IndicatorChain getInstance() {
		return instance;
	}

	public Map<String, Indicator> getIndicators() {
		return indicators;
	}

	public void touch() {
		indicators.values().forEach(v -> {
			// isEnable is checked on every touch, so a disabled indicator gets no new sample.
			if (v.isEnable()) {
				v.touch();
			}
		});
	}
}
