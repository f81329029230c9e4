/*
 * Isolates this node after a memory fault, either by pausing it or by writing a heap dump, and
 * reports when the isolation may end. doAction runs the chosen action. Before pausing, it uses
 * hasAnotherLive to ask the cluster whether another instance of the same application is NORMAL.
 * The dump path records its start time and file path, and canStop reads these to return true once
 * the dump finishes or the wait times out.
 */
package kd.bos.mservice.memory;

import java.util.Set;

import kd.bos.instance.Instance;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.action.Action;
import kd.bos.mservice.monitor.action.ActionParam;
import kd.bos.mservice.monitor.action.impl.Dump;
import kd.bos.mservice.monitor.action.impl.Pause;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterNotifyHealthFactory;
import kd.bos.thread.OutOfMemoryObserver;

import org.apache.log4j.Logger;

/**
 * 此类用于在内存异常(oom/fullgc overload/memory overload)之后对于集群中相关节点进行隔离(当前限制在相同类型的应用实例之间),隔离的方式为dump/pause
 *
 */
public class UnhealthAction {
	
	private static Logger logger=Logger.getLogger(UnhealthAction.class);
	
	/**
	 * Dump file that canStop polls; stays null when no dump has started or no dump path is
	 * configured.
	 */
	private String dumpingPath=null;
	
	/**
	 * Latched: once set true it is never reset, so canStop keeps returning true.
	 */
	private boolean canStop=false;
	
	/**
	 * Start of the dump in epoch milliseconds; -1 until the first DUMP_ACTION, and any positive
	 * value makes later dump requests return at once.
	 */
	private volatile long dumpAt=-1;
	
	protected UnhealthAction(){}
	
	public boolean canStop(){
		if (canStop) {
			return true;
		}
		// The limit is the dump.wait.minute system property, default 5, giving 300000 ms; while
		// dumpAt is still -1 the difference exceeds it and this returns true.
		if (System.currentTimeMillis() - dumpAt > Integer.getInteger("dump.wait.minute", 5) * 60 * 1000) {
			logger.warn("[quarantine] waiting over time for " + dumpingPath);
			canStop=true;
			return true;
		}
		if (dumpingPath == null) {
			return false;
		}
		boolean hasFinish=DumpFileManage.hasFinish(dumpingPath);
		if (hasFinish) {
			logger.info("[quarantine] dump has finished for " + dumpingPath);
			canStop=true;
		}
		return hasFinish;
	}
	
	public enum IsolateAction{
		PAUSED_ACTION,
		DUMP_ACTION
	}
	
	public void doAction(IsolateAction quaratine){
		ActionParam actionParam=new ActionParam().withIndicator("unHealthAction").withWaitSeconds(1).withDesc("unhealthy").withLevel(HealthLevel.ERROR.getLevel());
		
		if (quaratine == IsolateAction.PAUSED_ACTION) {
			String t = Boolean.TRUE.toString();
			// Pausing is on unless memory.action.pause.enable is set to something other than
			// "true".
			if (t.equals(System.getProperty("memory.action.pause.enable", t))) {
				if (hasAnotherLive()) {
					Action pause = new Pause().withParam(actionParam);
					logger.warn("[quarantine] doAction: pause");
					pause.execute();
				}else{
					logger.warn("[quarantine] doAction: want to pause but no another application is live");
				}
			}else{
				logger.warn("[quarantine] doAction: want to pause but disabled by [memory.action.pause.enable]");
			}		
		}else if (quaratine == IsolateAction.DUMP_ACTION) {
			if (dumpAt > 0) {
				return;
			}
			// Set before the path checks so a second DUMP_ACTION returns early even when this one
			// finds no dump path.
			dumpAt = System.currentTimeMillis();
			String dumpPath = VMParams.getDumpPath();
			if (dumpPath == null) {
				dumpPath = System.getProperty(Dump.DUMPPATH_KEY);
			}
			if (dumpPath == null) {
				logger.warn("[quarantine] doAction: dump -- not config -XX:HeapDumpPath when dump the vm");
				canStop=true;
			}else{
				// When the JVM writes its own dump on OOM, that file is reused if it already
				// exists instead of writing a second dump.
				if (OutOfMemoryObserver.hasOOM() && VMParams.isIsHeapDumpOnOutOfMemeoryError()) {
					dumpingPath = DumpFileManage.getDumpFileIfExists(dumpPath);
					if (dumpingPath == null) {
						Dump dump = (Dump) new Dump().withParam(actionParam);
						dumpingPath = dump.getDumpFullName();
						logger.info("[quarantine] doAction: dump -- at " + dumpingPath);
						dump.execute();
					} else {
						logger.info("[quarantine] doAction: has dumped -- at " + dumpingPath);
					}
				}else{
					Dump dump = (Dump) new Dump().withParam(actionParam);
					 dumpingPath = dump.getDumpFullName();
					 logger.info("[quarantine] doAction: self dump -- at " + dumpingPath);
					 dump.execute();
				}
			}
		}
	}
	
	private boolean hasAnotherLive(){
		Set<String> instanceIds = ClusterNotifyHealthFactory.getNotifyer().getClusterAppIds();
		String appName=Instance.getAppName();
		String instanceId=Instance.getInstanceId();
		// Returns on the first peer of the same application, other than this instance, whose
		// status is NORMAL; instances of other applications are skipped.
		for (String remoteInstanceid : instanceIds) {
			String remoteAppName=Instance.getAppNameFromInstanceId(remoteInstanceid);
			if (appName.equals(remoteAppName) && !instanceId.equals(remoteInstanceid)) {		
				NodeStatus status = StatusReceiver.getDistributeStatus(remoteInstanceid);
				if (status == NodeStatus.NORMAL) {
					logger.info("[quarantine] hasAnotherLive / remoteInstanceid: is Normal " + remoteInstanceid);
					return true;
				}else{
					logger.info("[quarantine] remoteInstanceid: is  " + status +" , id is "+ remoteInstanceid);
				}				
			}
		}
		return false;
	}
	
}
