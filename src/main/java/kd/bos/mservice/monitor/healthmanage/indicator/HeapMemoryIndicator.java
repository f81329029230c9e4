package kd.bos.mservice.monitor.healthmanage.indicator;

import java.math.BigDecimal;

import kd.bos.mservice.memory.VMParams;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.util.JVMMemoryUsage;

/**
 * Reports heap in use as a percentage of -Xmx, judged by PodCpuIndicator's percentage
 * thresholds (configured under the name "memory").
 */
public class HeapMemoryIndicator extends PodCpuIndicator {

	@Override
	public String getName() {
		return "memory";
	}

	@Override
	public String getHealthDetail() {
		Double cur = cacheStatus.getLast();
		BigDecimal bg = BigDecimal.valueOf(cur == null ? 0 : cur).setScale(2, BigDecimal.ROUND_HALF_UP);
		return " heap used percent: " + bg + "% of " + VMParams.getXmxMB() + "MB";
	}

	@Override
	public void touch() {
		cacheStatus.offer(100.0 * JVMMemoryUsage.getUsedMemory_MB() / VMParams.getXmxMB());
	}

	@Override
	public boolean $configEnable() {
		return ((CommonIndicatorItemConfig) getIndicatorConfig()).isEnable();
	}
}
