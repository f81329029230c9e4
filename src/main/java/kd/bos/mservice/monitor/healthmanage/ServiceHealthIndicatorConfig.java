/*
 * Runs when an indicator is registered. Indicators that don't implement IndicatorConfigurable are
 * skipped. Otherwise the config first builds its item metadata, then each item is written into the
 * config by reflection. A failing item is logged and does not stop the items after it.
 */
package kd.bos.mservice.monitor.healthmanage;

import java.lang.reflect.Field;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;
import kd.bos.mservice.monitor.items.Indicator;

/**
 * Sets each item of a configurable indicator from the system property
 * healthmanage.&lt;indicator name&gt;.&lt;field name&gt;, else from the item's default.
 */
public class ServiceHealthIndicatorConfig {

	private static final String PREFIX = "healthmanage.";
	private static Log log = LogFactory.getLog(ServiceHealthIndicatorConfig.class);

	public static void configure(Indicator indicator) {
		if (!(indicator instanceof IndicatorConfigurable)) {
			return;
		}
		IndicatorItemConfig config = ((IndicatorConfigurable) indicator).getIndicatorConfig();
		// Must come before getConfigItemMetas, because this call fills the metadata map. Without
		// it the loop would find no items and every field would keep its initializer.
		config.initFieldMeta();
		for (ConfigItemMeta meta : config.getConfigItemMetas().values()) {
			String value = System.getProperty(PREFIX + indicator.getName() + "." + meta.getFiledName());
			try {
				// A default goes through String.valueOf and is parsed back, so true becomes "true"
				// and then true again. A null default becomes "null", which fails parsing for a
				// numeric field and is logged below.
				setField(config, meta.getFiledName(), value != null ? value : String.valueOf(meta.getDefaultValue()));
			} catch (Exception e) {
				log.error("config " + indicator.getName() + "." + meta.getFiledName() + " error", e);
			}
		}
	}

	/**
	 * Searches the config's own class, then each superclass, for a declared field with this name.
	 * This lets a subclass config set enable, which is private in CommonIndicatorItemConfig. If no
	 * class up to Object has the field, NoSuchFieldException reaches the catch in configure.
	 */
	private static void setField(Object config, String name, String value) throws ReflectiveOperationException {
		Class<?> clazz = config.getClass();
		while (true) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				field.set(config, parse(field.getType(), value));
				return;
			} catch (NoSuchFieldException e) {
				clazz = clazz.getSuperclass();
				if (clazz == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * Only int, double and boolean fields are converted, and any other field type gets the raw
	 * string. Boolean.parseBoolean gives false for anything but "true" in any case, while a
	 * malformed number throws NumberFormatException.
	 */
	private static Object parse(Class<?> type, String value) {
		if (type == int.class) {
			return Integer.parseInt(value);
		} else if (type == double.class) {
			return Double.parseDouble(value);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(value);
		}
		return value;
	}
}
