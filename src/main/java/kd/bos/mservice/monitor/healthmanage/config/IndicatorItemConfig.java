package kd.bos.mservice.monitor.healthmanage.config;

import java.util.Map;

/**
 * An indicator's configuration: the items, by field name, that set its fields.
 */
public interface IndicatorItemConfig {

	void initFieldMeta();

	Map<String, ConfigItemMeta> getConfigItemMetas();
}
