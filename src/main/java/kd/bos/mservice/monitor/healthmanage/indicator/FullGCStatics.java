/*
 * Rates node health from the latest old-generation collection reported over JMX, using the G1 or
 * Parallel collector bean chosen at construction. getHealthLevel maps how recently and how often
 * collections ended to NORMAL, BUSY or OVERLOAD. It returns ERROR once FullGcManage counts three
 * or more overloads. It is also the only method that records new collections into lastGCTime,
 * lastGCTimeIntevel and cacheStatus, so getHealthDetail shows only collections seen by earlier
 * getHealthLevel calls. In the error state, actionsWhenExceptions returns pause, dump and restart
 * actions.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.openmbean.CompositeData;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.fullgc.FullGcManage;
import kd.bos.mservice.fullgc.MemoryRecycle;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.LimitQueue;
import kd.bos.mservice.monitor.action.Action;
import kd.bos.mservice.monitor.action.ActionFactory;
import kd.bos.mservice.monitor.action.ActionParam;
import kd.bos.mservice.monitor.assistant.FullGCAssistDiagnose;
import kd.bos.mservice.monitor.healthmanage.config.CommonIndicatorItemConfig;
import kd.bos.mservice.monitor.healthmanage.config.ConfigItemMeta;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorConfigurable;
import kd.bos.mservice.monitor.healthmanage.config.IndicatorItemConfig;
import kd.bos.mservice.monitor.items.Indicator;
import kd.bos.mservice.monitor.lang.LangRes;
import kd.bos.mservice.monitor.lang.LangSupplier;
import kd.bos.util.JmxUtils;

/**
 * true ： when full gc is too more ,would notify node is busy or overload
 * */
public class FullGCStatics implements Indicator, IndicatorConfigurable {

	private long lastGCTime = 0;
	/**
	 * Holds the gap between the ends of the last two recorded collections. The first recorded
	 * collection sets it to its absolute end time, far above any threshold, so a single collection
	 * never counts as frequent.
	 */
	private long lastGCTimeIntevel = 0;
	private LimitQueue<GCInfo> cacheStatus = new LimitQueue<>(3) ;
	/**
	 * Sentinel meaning no data. GCInfo does not override equals, so the equals checks below
	 * compare identity with this object.
	 */
	private final GCInfo EMPTYGCINFO  = new GCInfo() ;
	private long startTime = 0 ;
	private boolean isG1 = false;
	private ItemConfig config = new ItemConfig() ;
	private static Log log = LogFactory.getLog(FullGCStatics.class);
	public FullGCStatics(){
		init();
	}

	private void init(){
		try {
			// JVM start time in epoch ms, needed because GcInfo end times are relative to JVM
			// start.
			startTime = (Long) JmxUtils.getAtt("java.lang:type=Runtime","StartTime");
			List<GarbageCollectorMXBean> gcMxBeans = ManagementFactory.getGarbageCollectorMXBeans();
			for (GarbageCollectorMXBean gcMxBean : gcMxBeans) {
				if(gcMxBean.getName().contains("G1")){
					isG1 = true ;
					break;
				}
			}
		}catch(Exception e){
			log.error("init gc type exception",e);
		}
	}

	public HealthLevel getHealthLevel() {
		GCInfo curGCInfo = getLastFullGCInfo();
		if (EMPTYGCINFO.equals(curGCInfo)) {
			return HealthLevel.NORMAL;
		}
		//check is error
		if (isError()) {
			return HealthLevel.ERROR;
		}

		long gcEndTime = curGCInfo.getEndTime();
		//gc conplete lasted time
		long gcIntevelMs = System.currentTimeMillis() - gcEndTime;

		if (gcEndTime != lastGCTime) {
			lastGCTimeIntevel = gcEndTime - lastGCTime;
			lastGCTime = gcEndTime;
			cacheStatus.offer(curGCInfo);
		}

		//gc is Executed
		if (gcIntevelMs < curGCInfo.getDuration()) {
			return HealthLevel.OVERLOAD;
		}

		//gc recently completed under 30 seconds
		if (gcIntevelMs < config.normalGcBefore + curGCInfo.getDuration()) {
			//gc frequently
			if (lastGCTimeIntevel < config.overloadGcIntevel) {
				return HealthLevel.OVERLOAD;
			}
			//gc  complete with a certain time interval
			return HealthLevel.BUSY;
		}
		return HealthLevel.NORMAL;
	}

	private boolean isError(){
		return FullGcManage.getFullGcOverloadCount() >= 3;
	}


	/**
	 * With no data, the sentinel's end time is 0, so this returns the current epoch time in ms.
	 */
	public long getLastFullGCTime(){
		GCInfo lastFullGCInfo = getLastFullGCInfo();

		long gcEndTime = lastFullGCInfo.getEndTime();
		return System.currentTimeMillis() - gcEndTime;
	}


	/**
	 * Any exception, a null attribute, or the healthactive.fullgc.disable system property set to
	 * true yields the sentinel. A failure parsing the per-pool breakdown only leaves that
	 * breakdown empty.
	 */
	private GCInfo getLastFullGCInfo(){
		try {
			if(Boolean.getBoolean("healthactive.fullgc.disable")){
				return EMPTYGCINFO ;
			}
			String objectName ;
			if(isG1){
				objectName = "java.lang:type=GarbageCollector,name=G1 Old Generation";
			}else{
				objectName = "java.lang:type=GarbageCollector,name=PS MarkSweep" ;
			}
			Object gcInfoValue = JmxUtils.getAtt(objectName, "LastGcInfo", false);
			if (gcInfoValue == null) {
				return EMPTYGCINFO;
			}
			GcInfo gcInfo = GcInfo.from((CompositeData)gcInfoValue);

			GCInfo fullGcInfo = new GCInfo() ;
			fullGcInfo.setDuration(gcInfo.getDuration());
			fullGcInfo.setEndTime(gcInfo.getEndTime());
			try {
				fullGcInfo.parseRecycleInfo(gcInfo);
			}catch (Exception e){
				log.error("parse memory used exception",e);
			}
			return fullGcInfo ;
		}catch(Exception e){
			 return EMPTYGCINFO;
		}
	}

	/**
	 * The class is inner, not static, because setEndTime adds the outer startTime. A JVM start of
	 * 1000000 and a relative end of 5000 give 1005000.
	 */
	class GCInfo {
		private long duration = 0;
		private long endTime =  0;
		private Map<String,MemoryRecycle> mrecycle = new HashMap<>();

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = startTime+endTime;
		}

		public void parseRecycleInfo(GcInfo gc){
			MemoryRecycle.parseRecycleInfo(gc).forEach(recycle -> mrecycle.put(recycle.getName(), recycle));
		}
	}

	@Override
	public String getName() {
		return "fullgc";
	}

	@Override
	public String getDesc() {
		return getName() + ":" + LangRes.healthmanage.getString("FullGCStatics_1", "When full GC occurs frequently, the node is considered busy or overloaded");
	}

	@Override
	public void touch() {

	}

	@Override
	public boolean canResponse() {
		return true;
	}

	@Override
	public boolean isOnlyMservice() {
		return false ;
	}

	/**
	 * Returns the cached end times and durations, iterating from the last index down. As a side
	 * effect, it stores the latest collection's begin time, duration and per-pool recycle figures
	 * in FullGCAssistDiagnose.
	 */
	@Override
	public String getHealthDetail() {
		GCInfo curGCInfo = getLastFullGCInfo() ;
		if (EMPTYGCINFO.equals(curGCInfo)) {
			return HealthLevel.NORMAL.toString();
		}
		long cur = System.currentTimeMillis() ;
		String curStr = formatDateTime(cur) ;
		StringBuilder gcHappened = new StringBuilder() ;
		StringBuilder gcduration = new StringBuilder() ;
		for(int i = cacheStatus.size()-1;i >= 0;--i){
			GCInfo gcinfo = cacheStatus.get(i) ;
			gcHappened.append(formatDateTime(gcinfo.endTime)).append(",") ;
			gcduration.append(gcinfo.duration).append("ms,") ;
		}
		StringBuilder sb = new StringBuilder(curStr) ;
		sb.append(" fullgc: happened end at【").append(gcHappened).append(" 】，"
			+	" duration:【").append(gcduration).append("】");
		String ret = sb.toString() ;
		sb.setLength(0) ;
		sb.append("【gc begin:").append(formatDateTime(curGCInfo.endTime - curGCInfo.duration)).append(" ,")
				.append(" duration:").append(curGCInfo.duration).append("ms 】\r\n");
		curGCInfo.mrecycle.forEach((k,v)->{
			StringBuilder paddedName = new StringBuilder(k) ;
			// Pads two spaces at a time until the name is at least as wide as Compressed Class
			// Space:, so Eden Space (10 chars) grows to 24.
			while(paddedName.length() < "Compressed Class Space:".length()){
				paddedName.append("  ") ;
			}
			sb.append(paddedName).append(":").append(v) ;
		});
		FullGCAssistDiagnose.getInstance().setLastGcInfo(sb.toString());
		return ret;
	}

	/**
	 * Splits epoch ms into UTC hour, minute and second, then shifts the hour by 8 to give a fixed
	 * UTC+8 clock with no date. For example, 3723000 gives 09:02:03.
	 */
	private static String formatDateTime(long timeMillis){
		long day = timeMillis/(24*60*60*1000);
		long hour = (timeMillis/(60*60*1000)-day*24);
		long min = ((timeMillis/(60*1000))-day*24*60-hour*60);
		long second = (timeMillis/1000-day*24*60*60-hour*60*60-min*60);
		return twoDigits((hour + 8)%24)+":"+twoDigits(min)+":"+twoDigits(second);
	}

	private static String twoDigits(long value){
		if (value < 10){
			return "0"+value ;
		}
		return ""+value;
	}

	public boolean $configEnable(){
		return config.isEnable();
	}
	/**
	 * The field initializers and the withDefaultValue metadata hold the same defaults, 30000 and
	 * 60000 ms, and getHealthLevel reads the fields.
	 */
	private static class ItemConfig extends CommonIndicatorItemConfig {
		private int normalGcBefore = 30000 ;
		private int overloadGcIntevel = 60000 ;
		@Override
		public void initFieldMeta() {
			super.initFieldMeta();
			ConfigItemMeta normalGcBeforeMeta = new ConfigItemMeta("normalGcBefore")
					.withDefaultValue(30000)
					.withDisplayLabelName(new LangSupplier(LangRes.healthmanage, "FullGCStatics_2", "Threshold for the time elapsed since the last GC completion (ms) (exceeding this is considered normal state)")) ;
			initInfosMap.put(normalGcBeforeMeta.getFiledName(),normalGcBeforeMeta) ;
			ConfigItemMeta overloadGcIntevelMeta = new ConfigItemMeta("overloadGcIntevel")
					.withDefaultValue(60000)
					.withDisplayLabelName(new LangSupplier(LangRes.healthmanage, "FullGCStatics_3", "Time difference between the end of the last two GCs (ms) (below this value is considered overloaded)")) ;
			initInfosMap.put(overloadGcIntevelMeta.getFiledName(),overloadGcIntevelMeta) ;
		}
	}

	@Override
	public IndicatorItemConfig getIndicatorConfig() {
		return config;
	}

	/**
	 * check is error indeed, then take the action
	 */
	@Override
	public List<Action> actionsWhenExceptions() {
		if(!isError()){
			return Collections.emptyList() ;
		}
		// The level is ERROR here, unless JMX data is unavailable, in which case getHealthLevel
		// returns NORMAL first. Each getHealthDetail call rereads JMX and overwrites the
		// FullGCAssistDiagnose text. The restart action is given a 300 s wait.
		List<Action> actions = new ArrayList<>(2);
		int level = getHealthLevel().getLevel() ;
		actions.add(ActionFactory.getExcutor("pause")
				.withParam(new ActionParam()
						.withIndicator(getName())
						.withDesc(getHealthDetail())
						.withLevel(level))
		) ;
		actions.add( ActionFactory.getExcutor("dump")
				.withParam(new ActionParam()
						.withIndicator(getName())
						.withDesc(getHealthDetail())
						.withLevel(level))
		) ;
		actions.add(ActionFactory.getExcutor("restart")
				.withParam(new ActionParam()
						.withIndicator(getName())
						.withDesc(getHealthDetail())
						.withWaitSeconds(300)
						.withLevel(level))
		) ;
		return actions;
	}

	@Override
	public Set<String> getAssistDiagnoseType() {
		// Requests the fullgcinfo and topthread diagnostics together with this indicator.
		Set<String> types = new HashSet<>(2);
		types.add("fullgcinfo") ;
		types.add("topthread") ;
		return types;
	}
}
