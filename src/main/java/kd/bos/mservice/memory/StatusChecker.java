/*
 * Runs every configured indicator and pushes the result into StatusNotify: unhealthy if any
 * indicator says so, normal otherwise. Checking is off unless the memory.checker.enable system
 * property is true.
 */
package kd.bos.mservice.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.govern.eventdata.reporter.EventDataReporter;
import kd.bos.mservice.memory.indicator.FullgcStatusIndicator;
import kd.bos.mservice.memory.indicator.OOMStatusIndicator;
import kd.bos.mservice.memory.indicator.OverMemoryUseStatusIndicator;
import kd.bos.mservice.memory.indicator.StatusIndicator;

import org.apache.log4j.Logger;

public class StatusChecker {
	
	private static final List<StatusIndicator>  indicators = new ArrayList<StatusIndicator>(2);

	private static Logger logger = Logger.getLogger(StatusChecker.class);		
	private static AtomicBoolean hasLogUnhealth = new AtomicBoolean(false);
	
	static {
		// If an indicator constructor throws, later ones are not added and check runs with those
		// already in the list.
		try {				
			indicators.add(new OOMStatusIndicator());
			indicators.add(new FullgcStatusIndicator());
			indicators.add(new OverMemoryUseStatusIndicator());
		}catch(Throwable e) {
			logger.error("[quarantine] add statuscheck error! ", e);
		}
	}
	
	public static void check() {
		if(!Boolean.getBoolean("memory.checker.enable")) {
			return;
		}
		try {
			AtomicBoolean isUnHealth = new AtomicBoolean(false);
			indicators.forEach(v -> {
				if(v.isUnHealth()) {
					// Only the first unhealthy finding in the JVM's lifetime is logged and
					// reported; nothing in this class resets the flag.
					if(hasLogUnhealth.compareAndSet(false, true)) {
						logger.error("[quarantine] unhealthy:" + v.desc());
						EventDataReporter.report(v.getEventType(),v.desc());
					}
					
					isUnHealth.set(true);					
					// forEach does not stop early, so every indicator is evaluated and
					// notifyUnhealth runs once for each unhealthy one.
					StatusNotify.getInstance().notifyUnhealth();			
				}
			});
			if(!isUnHealth.get()) {
				StatusNotify.getInstance().notifyNormal();
			}	
		}catch(Exception e) {
			logger.error("[quarantine]  statuscheck check error! ", e);
		}				
	}
}
