/*
 * Drives node health checks from a single daemon timer that init starts once and that runs every
 * second. On every second tick it refreshes all indicators and publishes the worst level as a
 * system property. On every broadcast-interval tick it computes node health and logs it, and
 * exchanges it with the cluster. It also updates TPS statistics, reports, and starts information
 * collection, a full GC or node actions for unhealthy and failing indicators. getNodeHealth folds
 * the enabled indicators into one WorstIndicatorInfo, and canResponse gives a yes/no answer from
 * the same indicators.
 */
package kd.bos.mservice.monitor.healthmanage.node;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.memory.StatusChecker;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.MserviceStatus;
import kd.bos.mservice.monitor.MserviceStatusManger;
import kd.bos.mservice.monitor.action.NodeAction;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterNotifyHealthFactory;
import kd.bos.mservice.monitor.healthmanage.config.HealthConfig;
import kd.bos.mservice.monitor.healthmanage.indicator.IndicatorChain;
import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;
import kd.bos.mservice.monitor.healthmanage.inspect.TpsMetric;
import kd.bos.mservice.monitor.items.Indicator;
import kd.bos.mservice.monitor.report.HealthReporter;
import kd.bos.mservice.monitor.report.UnhealthInfomationCollector;

public class NodeHealth {

  /**
   * System property key that the timer fills with the worst indicator's text or with "normal".
   */
  private static final String SERVICE_HEALTH_OF_NODE = "node.health.value";
  private static Log log = LogFactory.getLog(NodeHealth.class);
  private static AtomicBoolean isinited = new AtomicBoolean(false);
  //ERROR记录一次，每24次打印一次
  private static AtomicBoolean hasRecordError = new AtomicBoolean(false);


  public static void init() {
    // compareAndSet lets only the first caller start the timer. The flag is set before the try, so
    // a failed init is not retried.
    if (isinited.compareAndSet(false, true)) {
      try {
        Timer timer = new Timer("HealthStatus-Daemon", true);
        //每秒加一，Long类型实际不会溢出
        AtomicLong ticks = new AtomicLong(0);
        // The first run is after 6 s, then once per second. ticks counts the runs, so intervals
        // below are measured in seconds.
        timer.schedule(new TimerTask() {
          public void run() {

            try {
              // Runs on even ticks only, so indicators are refreshed and the property updated
              // every two seconds.
              if (ticks.incrementAndGet() % 2 == 0) {
                IndicatorChain.getInstance().touch();
                //update service health in memory
                MserviceStatus ms = MserviceStatusManger.createMserviceStatus();
                WorstIndicatorInfo worst = ms.getNodeHealthLevel();
                // Any level above NORMAL stores the full worst-indicator text; NORMAL or lower
                // stores "normal".
                if (worst.getLevel() > HealthLevel.NORMAL.getLevel()) {
                  System.setProperty(SERVICE_HEALTH_OF_NODE, worst.toString());
                } else {
                  System.setProperty(SERVICE_HEALTH_OF_NODE, "normal");
                }
              }


            } catch (Exception e) {
              log.warn("NodeHealth-Daemon touch", e);
            }

            // A separate try, so a failure in the refresh step above does not skip the broadcast
            // step.
            try {

              //check and broadcast node health once per broadcast interval
              if (ticks.get() % HealthConfig.getBroadcastNotifyInterval() == 0) {
                if (Boolean.getBoolean("memory.checker.enable")) {
                  StatusChecker.check();
                }
                WorstIndicatorInfo nodeHealth = getNodeHealth();
                int nodeLevel = nodeHealth.getLevel();
                if (nodeLevel == HealthLevel.ERROR.getLevel()) {
                  //ERROR记录一次，每24次打印一次
                  if (!hasRecordError.get()) {
                    hasRecordError.set(true);
                    log.warn("nodehealthwarn:" + nodeHealth.toString());
                  } else {
                    // hasRecordError is private and is never cleared in this class. After the
                    // first ERROR log, later ERROR states are logged only on ticks that are
                    // multiples of 24 intervals; with an interval of 5 that is every 120 seconds.
                    if (ticks.get() % (HealthConfig.getBroadcastNotifyInterval() * 24) == 0) {
                      log.warn("nodehealthwarn:" + nodeHealth.toString());
                    }
                  }
                } else {
                  // des is non-null only when the winning level is above NORMAL, so a normal node
                  // logs nothing here.
                  if (nodeHealth.getDes() != null) {
                    //非ERROR级别的打印
                    log.warn("nodehealthwarn:" + nodeHealth.toString());
                  }
                }
                // Sends this node's health before pulling in the other nodes' health.
                ClusterNotifyHealthFactory.getNotifyer().broadcastHealth(nodeHealth);
                ClusterNotifyHealthFactory.getNotifyer().receiveHealth();
                //统计上次tps
                TpsMetric.getInstance().touchLastStatistics();
                HealthReporter.getInstance().report();

                Set<String> unhealthSet = nodeHealth.getUnHealthIndicators();
                // The unhealthy set holds indicators above BUSY. Its names drive information
                // collection, and a "memory" entry forces a full GC.
                if (unhealthSet.size() > 0) {
                  UnhealthInfomationCollector.notifyCollect(unhealthSet);
                  if (unhealthSet.contains("memory")) {
                    //memory unhealthy: run a full GC directly
                    NodeAction.performFullGc();
                  }

                }

                // The error set holds only indicators at ERROR and is handed to NodeAction
                // separately.
                Set<String> healthErrorSet = nodeHealth.getErrorIndicators();
                if (healthErrorSet.size() > 0) {
                  NodeAction.notifyAction(healthErrorSet);
                }
              }
            } catch (Exception e) {
              log.warn("NodeHealth-Daemon notify", e);
            }
          }
        }, 6000, 1000);

        // Initialised after scheduling. A failure here is logged by the catch below while isinited
        // stays true.
        TpsMetric.getInstance().init();
        HealthReporter.getInstance().init();


      } catch (Throwable e) {
        log.error("init  exception", e);
      }

    }
  }


  /**
   * Picks the worst enabled indicator. Because of >=, a later indicator wins a tie. Every enabled
   * indicator above BUSY goes into the unhealthy set, and every one at ERROR into the error set.
   */
  public static WorstIndicatorInfo getNodeHealth() {
    String name = "all";
    // If no indicator is enabled, the result keeps the name "all", level INITIAL and a null
    // description.
    int level = HealthLevel.INITIAL.getLevel();
    String des = null;
    WorstIndicatorInfo info = new WorstIndicatorInfo();
    for (Map.Entry<String, Indicator> entry : IndicatorChain.getInstance().getIndicators()
        .entrySet()) {
      String k = entry.getKey();
      Indicator v = entry.getValue();
      if (!v.isEnable()) {
        continue;
      }
      int vlevel = v.getHealthLevel().getLevel();
      if (vlevel >= level) {
        name = k;
        level = vlevel;

        // A later winner can only match or raise the level, so des always belongs to the final
        // winner whenever that winner is above NORMAL.
        if (level > HealthLevel.NORMAL.getLevel()) {
          des = v.getHealthDetail();
        }
      }

      if (vlevel > HealthLevel.BUSY.getLevel()) {
        info.addUnHealthIndicator(k);
      }

      if (vlevel == HealthLevel.ERROR.getLevel()) {
        info.addErrorIndicator(k);
      }
    }

    info.setName(name);
    info.setLevel(level);
    info.setDes(des);
    return info;

  }

  public static boolean canResponse() {

    for (Map.Entry<String, Indicator> entry : IndicatorChain.getInstance().getIndicators()
        .entrySet()) {
      Indicator indicator = entry.getValue();
      if (!indicator.isEnable()) {
        continue;
      }
      // Returns false at the first enabled indicator that refuses to respond or sits at ERROR, and
      // logs its name and detail. Disabled indicators never block.
      if (!indicator.canResponse() || HealthLevel.ERROR == indicator.getHealthLevel()) {
        log.error("node canResponse is false , " + indicator.getName() + ":" + indicator
            .getHealthDetail());
        return false;
      }
    }
    return true;
  }


}
