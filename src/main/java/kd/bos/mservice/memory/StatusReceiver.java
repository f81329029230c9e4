/*
 * Publishes this node's status to the node-status Redis under keys that expire shortly after the
 * keep-alive period, and keeps the last status locally. It also reads other instances' status by
 * id, and stores or reads a timed memory alarm text for this instance.
 */
package kd.bos.mservice.memory;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.OperationContextCreator;
import kd.bos.instance.Instance;
import kd.bos.mservice.keepalive.LivingKeeperUtils;
import kd.bos.redis.JedisClient;
import kd.bos.util.NetAddressUtils;

import org.apache.log4j.Logger;

public class StatusReceiver {

	private static Logger logger = Logger.getLogger(StatusReceiver.class);

	private static final String NODESTATUS_PREFIX = "nodestatus-";
	private static final String INSTANCE_PREFIX = "instanceIdstatus-";

	/**
	 * Keys combine the instance id with the local IP address, so each node writes its own entries.
	 */
	private static final String alarmInstanceKey = "alarm-" + Instance.getInstanceId() + "@" + NetAddressUtils.getLocalIpAddress();
	private static final String instanceKey = NODESTATUS_PREFIX + Instance.getInstanceId() + "@" + NetAddressUtils.getLocalIpAddress();
		
	private static volatile NodeStatus nodeStatus = NodeStatus.NORMAL;    

	public static void receive(NodeStatus status) {
		
		// Set before the Redis write, so getStatus reflects the new status even when Redis fails.
		nodeStatus = status;
		try (JedisClient jedisClient = LivingKeeperUtils.createNodeStatusJedisClient()) {
			// The TTL is bos.livingkeeper.period plus one second (31 by default), so the entry
			// lapses unless rewritten each period. This key stores the constant's name(); the
			// id-only key below stores getName(), which is what getType in getDistributeStatus
			// expects.
			jedisClient.setex(instanceKey, Integer.getInteger("bos.livingkeeper.period", 30) + 1L, status.name());
			jedisClient.setex(INSTANCE_PREFIX+Instance.getInstanceId(), Integer.getInteger("bos.livingkeeper.period", 30) + 1L, status.getName());
		} catch (Exception e) {
			// Creates an operation context before logging the failure; the exception is not
			// rethrown.
			OperationContextCreator.getOrCreateForBos();
			logger.error("[quarantine] StatusReceiver keep node alive error!", e);
		}
	}
	
    public  static NodeStatus getStatus() {
    	return nodeStatus;
    }
    
    public  static NodeStatus getDistributeStatus(String instanceId) {
    	if(instanceId == null) {
    		return null;
    	}
    	
    	try (JedisClient jedisClient = LivingKeeperUtils.createNodeStatusJedisClient()) {
    		
    		String status =  jedisClient.get(INSTANCE_PREFIX+instanceId);
    		// Returns null for a null id or an absent key; Redis errors propagate to the caller.
    		return status == null ?null:NodeStatus.getType(status);

		} 
    }
    
    public static void memoryAlarm(long max, long used) {
		try (JedisClient jedisClient = LivingKeeperUtils.createNodeStatusJedisClient()) {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The alarm text lives memory.alarm.timeout plus one seconds (28801 by default) and is
			// stamped with local time.
			jedisClient.setex(alarmInstanceKey, Integer.getInteger("memory.alarm.timeout", 28800) + 1L, "max: " + max+"MB,used: "+ used+"MB at "+dateFormat.format(new Date()));
			
		}
	}
	
	public static String getAlarm()  {
		try (JedisClient jedisClient = LivingKeeperUtils.createNodeStatusJedisClient()) {
			
			return jedisClient.get(alarmInstanceKey);
			
		}
	}	
}
