package kd.bos.mservice.monitor.healthmanage.config;

/**
 * An indicator whose thresholds are configured by ServiceHealthIndicatorConfig.
 */
public interface IndicatorConfigurable {

	IndicatorItemConfig getIndicatorConfig();
}
