/*
 * Describes one configurable field by name, with fluent setters for the default value and the
 * label. The label is stored as a Supplier, so its text is looked up only when get is called.
 */
package kd.bos.mservice.monitor.healthmanage.config;

import java.util.function.Supplier;

/**
 * A configuration item: the field it sets, its default value and its label.
 */
public class ConfigItemMeta {

	/**
	 * Must equal a field declared in the config class or one of its superclasses.
	 * ServiceHealthIndicatorConfig also uses it as the last part of the property key.
	 */
	private final String filedName;
	private Object defaultValue;
	private Supplier<String> displayLabelName;

	public ConfigItemMeta(String filedName) {
		this.filedName = filedName;
	}

	public ConfigItemMeta withDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
		return this;
	}

	public ConfigItemMeta withDisplayLabelName(Supplier<String> displayLabelName) {
		this.displayLabelName = displayLabelName;
		return this;
	}

	public String getFiledName() {
		return filedName;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
