/*
 * Reports pod CPU use as a health indicator. Each touch takes one sample from PodCpuMonitor, folds
 * it into a running average, and stores that average in cacheStatus. getHealthLevel and
 * getHealthDetail read only the latest stored average, so they report NORMAL and 0 until touch has
 * run at least once. Levels come from the two thresholds in the nested ItemConfig. The indicator
 * is active only when both a JVM system property and the config enable it.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.LimitQueue;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;
import kd.bos.mservice.monitor.items.Indicator;
import kd.bos.mservice.monitor.lang.LangRes;
import kd.bos.mservice.monitor.lang.LangSupplier;

public class PodCpuIndicator implements Indicator,IndicatorConfigurable {

	  private static Log log = LogFactory.getLog(FullGCStatics.class);
	  private ItemConfig config = new ItemConfig(); 
	  /**
	   * Holds the successive running averages; every reader uses only the newest entry.
	   */
	  protected LimitQueue<Double> cacheStatus = new LimitQueue<>(10); 
	  private int maxLogCount = 0;

	@Override
	public IndicatorItemConfig getIndicatorConfig() {
		return config;
	}

	@Override
	public HealthLevel getHealthLevel() {
		  // Example with the default thresholds: 79.9 gives NORMAL, 90 gives BUSY and 120 gives
		  // OVERLOAD. Values above 100 are possible because the percentage is taken against the
		  // CPU quota.
		  Double avgIndicator = cacheStatus.getLast();
		  if(avgIndicator==null)return HealthLevel.NORMAL;
		  if(avgIndicator<=config.normalMaxValue){
			  return HealthLevel.NORMAL;
		  }
		  if(avgIndicator<=config.busyMaxValue){
			  return HealthLevel.BUSY;
		  }
		  return HealthLevel.OVERLOAD;
	}

	@Override
	public String getName() {
		return "PodCpu";
	}

	@Override
	public String getDesc() {
		return getHealthDetail();
	}

	@Override
	public String getHealthDetail() {
		 Double cur = cacheStatus.getLast();
		 // Before the first successful touch there is no value, shown as 0 as a failed read is.
		 if(cur==null)cur=0d;
		 // Rounded half-up to two places, so 83.456 is shown as 83.46.
		 BigDecimal bg = BigDecimal.valueOf(cur.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
		 return " pod cpu percent: "+bg+"%";
	}

	@Override
	public void touch() {
		// getAvgCpuUsage already catches sampling failures, so this catch covers only errors from
		// averaging or queueing.
		try {
			cacheStatus.offer(getAvgCpuUsage());
		} catch (Exception e) {
            log.error("get pod cpu usage error ",e);
		}
	}
	
	private double getAvgCpuUsage(){
		double indicator = 0;
		try {
			indicator = PodCpuMonitor.getPodCpuPercentUsage();
		} catch (Exception e) {
			// Only the first ten failures are logged. A failed sample still counts as 0 and is
			// averaged in.
			if(maxLogCount++<10) 
				log.error("get pod cpuusage error ", e);
		}
		int itemsize = cacheStatus.size();
		if(itemsize==0){
			return indicator;
		}
		Double  preindicators = cacheStatus.getLast();
		// Weights the previous average by the current queue size. With 3 entries, a last average
		// of 50 and a new sample of 90, the result is (50*3+90)/4 = 60.
		return (preindicators*itemsize+indicator)/(itemsize+1);
	}

	@Override
	public boolean canResponse() {
		return true;
	}

	@Override
	public boolean isOnlyMservice() {
		return false;
	}
	
	@Override
	public boolean $configEnable() {
		// Off unless the JVM runs with -Dbos.podcpu.enable=true, whatever the stored config says.
		if(!Boolean.getBoolean("bos.podcpu.enable"))return false;
		return config.isEnable();
	}
	 
	@Override
	public Set<String> getAssistDiagnoseType() {
		Set<String> s = new HashSet<>(2);
		s.add("topthread");
		s.add("stack");
		return s;
	}

	private static class ItemConfig extends CommonIndicatorItemConfig {
		private double normalMaxValue = 80;
	    private double busyMaxValue = 95;

	    @Override
	    public void initFieldMeta() {
	      super.initFieldMeta();
	      // Registers both thresholds as configurable items, with defaults equal to the field
	      // initializers, 80 and 95.
	      ConfigItemMeta normalMaxValueFiledMeta = new ConfigItemMeta("normalMaxValue")
	          .withDefaultValue(80)
	          .withDisplayLabelName(
	              new LangSupplier(LangRes.healthmanage, "ConfigurationIndicator_1",
	                  "Normal state maximum percentage threshold (%)"));
	      initInfosMap.put(normalMaxValueFiledMeta.getFiledName(), normalMaxValueFiledMeta);
	      ConfigItemMeta busyMaxValueFiledMeta = new ConfigItemMeta("busyMaxValue")
	          .withDefaultValue(95)
	          .withDisplayLabelName(
	              new LangSupplier(LangRes.healthmanage, "ConfigurationIndicator_2",
	                  "Busy state maximum percentage threshold (%)"));
	      initInfosMap.put(busyMaxValueFiledMeta.getFiledName(), busyMaxValueFiledMeta);

	    }
	  }
}
