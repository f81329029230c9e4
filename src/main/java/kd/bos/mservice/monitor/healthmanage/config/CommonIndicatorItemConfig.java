/*
 * Base configuration for indicators. initFieldMeta registers the enable item with default true and
 * a localized label, and ServiceHealthIndicatorConfig later writes the enable field by name
 * through reflection. A subclass that overrides initFieldMeta keeps enable only if it calls super.
 */
package kd.bos.mservice.monitor.healthmanage.config;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mservice.monitor.lang.LangRes;
import kd.bos.mservice.monitor.lang.LangSupplier;

/**
 * Holds the "enable" item every indicator has; subclasses add their own items to initInfosMap.
 */
public class CommonIndicatorItemConfig implements IndicatorItemConfig {

	/**
	 * Keyed by field name and insertion-ordered, so items are configured in the order they are
	 * registered. Putting the same name again replaces the item.
	 */
	protected Map<String, ConfigItemMeta> initInfosMap = new LinkedHashMap<>(4);

	/**
	 * Stays true until the enable item is written. The item name "enable" must match this field's
	 * name for the reflective write to find it.
	 */
	private boolean enable = true;

	@Override
	public void initFieldMeta() {
		ConfigItemMeta enableFiledMeta = new ConfigItemMeta("enable")
				.withDefaultValue(true)
				.withDisplayLabelName(new LangSupplier(LangRes.healthmanage, "CommonIndicatorItemConfig_1", "Enable"));
		initInfosMap.put(enableFiledMeta.getFiledName(), enableFiledMeta);
	}

	@Override
	public Map<String, ConfigItemMeta> getConfigItemMetas() {
		return initInfosMap;
	}

	public boolean isEnable() {
		return enable;
	}
}
