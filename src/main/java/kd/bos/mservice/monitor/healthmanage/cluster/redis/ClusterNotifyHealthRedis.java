/*
 * Shares instance health across a cluster through Redis. broadcastHealth writes this instance's
 * timestamp and level into one hash per cluster. receiveHealth reads every entry, downgrades
 * entries whose timestamp has stopped changing, and passes the list to ClusterHealth.updateHealth.
 * Two ConcurrentHashMaps track, per instance id, the last broadcast timestamp seen and the local
 * time it last changed, so staleness is measured on this node's clock. App names go into a Redis
 * set keyed by a time bucket.
 */
package kd.bos.mservice.monitor.healthmanage.cluster.redis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.keepalive.LivingKeeperUtils;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.healthmanage.ServiceHealthIndicatorConfig;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterHealth;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterNotifyHealth;
import kd.bos.mservice.monitor.healthmanage.cluster.InstanceHealthInfo;
import kd.bos.mservice.monitor.healthmanage.config.HealthConfig;
import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;
import kd.bos.redis.JedisClient;

public class ClusterNotifyHealthRedis implements ClusterNotifyHealth {

	/**
	 * This is the hash field for this instance. Readers strip LivingKeeperUtils.PRE to get the
	 * instance id back, and a plain Redis key of the same name is read as the host.
	 */
	private final String INSTANCEKEY = LivingKeeperUtils.PRE + Instance.getInstanceId() ;
	private final Map<String, String> instanceHosts = ClusterHealth.getInstancehostsMap();
	private final Map<String, Long> instanceLastestUpdate = new ConcurrentHashMap<>(4);
	private final Map<String, Long> lastestFeatchTime = new ConcurrentHashMap<>(4);
	/**
	 * Holds the bucket keys this process has already added its app name to. computeIfAbsent limits
	 * the sadd and expireAt to once per bucket. If either call throws, no entry is stored, so the
	 * next broadcast retries.
	 */
	private final Map<String, Boolean> initAppNames = new ConcurrentHashMap<>(4);

	private static final String CLUSTERHEALTHKEY = "clusterNodeHealthValue-"+Instance.getClusterName();
	private static final String CLUSTERAPPNAMESPREKEY = "clusterAppNames-"+Instance.getClusterName()+"-";

	private static final String splitkey = "##" ;
	private static Log log = LogFactory.getLog(ServiceHealthIndicatorConfig.class);

	@Override
	public void broadcastHealth(WorstIndicatorInfo worst) {
		try(JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()){
			// The value has the form millis##level, for example 5000##2, and receiveHealth splits
			// it on splitkey.
			jedis.hset(CLUSTERHEALTHKEY,INSTANCEKEY,
					String.valueOf(System.currentTimeMillis()) +splitkey + worst.getLevel());
			initAppNames.computeIfAbsent(getClusterAppNameKey(), k->{
				jedis.sadd(k, Instance.getAppName());
				// Expires in seconds, one bucket's length on, so the key outlasts its whole bucket.
				jedis.expireAt(k, (System.currentTimeMillis() + 100000000) / 1000 );
				return Boolean.TRUE ;
			});
		}catch (Exception e){
			log.error("broadcastHealth error",e);
		}
	}

	@Override
	public void receiveHealth() {
		try(JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()) {
			Map<String, String> healthMap = jedis.hgetAll(CLUSTERHEALTHKEY);
			List<InstanceHealthInfo> healthls = new ArrayList<>(2);
			for (Map.Entry<String, String> entry : healthMap.entrySet()) {
				String instanceKey = entry.getKey();
				// A value without the separator, or with non-numeric parts, throws and ends the
				// whole round in the catch below, so updateHealth is not called.
				String[] values = entry.getValue().split(splitkey);
				long lastTime = Long.parseLong(values[0]);
				int level = Integer.parseInt(values[1]);

				String instanceid = instanceKey.substring(LivingKeeperUtils.PRE.length());

				// A missing or empty host maps to null, which computeIfAbsent does not store, so
				// the lookup is retried on the next round.
				instanceHosts.computeIfAbsent(instanceid, key -> {
					String host = jedis.get(instanceKey);
					return host != null && host.length() > 0 ? host : null;
				});

				InstanceHealthInfo healthInfo = new InstanceHealthInfo();
				healthls.add(healthInfo);
				healthInfo.setInstanceId(instanceid);
				healthInfo.setInstanceUpdateTime(lastTime);
				healthInfo.setCurTouchTime(System.currentTimeMillis());

				Long lastupdate = instanceLastestUpdate.get(instanceid);
				// Example with a 10 s broadcast interval: a timestamp unchanged for 15 s reports
				// OVERLOAD. Unchanged for 35 s, the field is deleted from Redis and ERROR is
				// reported. Any new timestamp resets the clock and passes the broadcast level
				// through.
				if (lastupdate == null) {
						instanceLastestUpdate.put(instanceid, lastTime);
						lastestFeatchTime.put(instanceid, System.currentTimeMillis());
						healthInfo.setLevel(level);
				} else if (lastupdate.equals(lastTime)) {
					//一段时间没有更新
					long durationTime = System.currentTimeMillis() - lastestFeatchTime.get(instanceid);
					//多次没有更新，则移除
					if (durationTime > HealthConfig.getBroadcastNotifyInterval() * 1000 * 3) {
						jedis.hdel(CLUSTERHEALTHKEY, instanceKey);
						healthInfo.setLevel(HealthLevel.ERROR.getLevel());
					} else if (durationTime > HealthConfig.getBroadcastNotifyInterval() * 1000) {
						//超过一个时间段没有更新
						healthInfo.setLevel(HealthLevel.OVERLOAD.getLevel());
					} else {
						healthInfo.setLevel(level);
					}
				}  else {
					//更新
					instanceLastestUpdate.put(instanceid, lastTime);
					lastestFeatchTime.put(instanceid, System.currentTimeMillis());
					healthInfo.setLevel(level);
				}
			}
			ClusterHealth.updateHealth(healthls);
		}catch (Exception e){
			log.error("broadcastHealth error",e);
		}
	}

	/**
	 * Buckets are 100000000 ms wide, so at 250000000 ms the bucket is 2. getClusterAppName reads
	 * only the current bucket, so just after a boundary it lists only the apps that have broadcast
	 * since then.
	 */
	private String getClusterAppNameKey(){
		return CLUSTERAPPNAMESPREKEY + System.currentTimeMillis() / 100000000 ;
	}

	@Override
	public Set<String> getClusterAppName() {
		try(JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()) {
			return jedis.smembers(getClusterAppNameKey());
		}catch (Exception e){
			log.error("getClusterAppName error",e);
		}
		return Collections.emptySet();
	}

	@Override
	public Set<String> getClusterAppIds() {
		// Unlike the other methods, a Redis failure here is not caught and reaches the caller.
		// Only a key shorter than the prefix is logged and skipped.
		try(JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()) {
			Map<String, String> healthMap = jedis.hgetAll(CLUSTERHEALTHKEY);
			if(healthMap != null) {
				Set<String> rset = new HashSet<>(2) ;
				for(String key : healthMap.keySet()){
					try {
						rset.add(key.substring(LivingKeeperUtils.PRE.length()));
					}catch (Exception e){
						log.error("get cluster appids error",e);
					}
				}
				return rset ;
			}
		}
		return Collections.emptySet();
	}
}
