/*
 * Measures pod CPU use from cgroup v1 files. It reads the cpuacct usage counter twice, about 100
 * ms apart, and divides the counter growth by the elapsed wall time to get the number of cores in
 * use. Dividing that by the quota in cores gives a percentage. Outside a container it returns 0
 * without reading any file.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;

import kd.bos.util.EnvUtils;

public class PodCpuMonitor {

    private static String findCgroupPath(String subsystem) {
        // 在Kubernetes中，一般会把cgroup挂载到这样的路径:
        // /sys/fs/cgroup/<subsystem>
        return "/sys/fs/cgroup/" + subsystem;
    }

    private static long getCpuUsage() throws Exception {
        String cgroupPath = findCgroupPath("cpu,cpuacct");
        // The path built above always contains "cpu,cpuacct", so cpuacct.usage is the file that is
        // read.
        String cpuAcctUsagePath = cgroupPath + ((cgroupPath.contains("cpu,cpuacct")) ? "/cpuacct.usage" : "/cpu.stat");
        try (BufferedReader br = new BufferedReader(new FileReader(cpuAcctUsagePath))) {
            return Long.parseLong(br.readLine().trim());
        }
    }

    /**
     * pod的cpu使用率 结果可能会大于100%
     */
    protected static double getPodCpuPercentUsage() throws Exception {
        if (!EnvUtils.isRunningInsideContainer()) {
            return 0;
        }
        double cpuQuota = getCpuQuota();

        long prevUsage = getCpuUsage();
        long prevTime = System.nanoTime();

        // Elapsed time is measured, not assumed, so an early wake-up from parkNanos still gives a
        // correct rate.
        LockSupport.parkNanos(100L * 1000 * 1000);

        long currUsage = getCpuUsage();
        long currTime = System.nanoTime();

        double deltaUsage = currUsage - prevUsage;
        double deltaTime = currTime - prevTime;

        // Example: 150,000,000 ns of CPU over 100,000,000 ns is 1.5 cores. With quota 200000 and
        // period 100000, which is 2 cores, the result is 75.
        return (deltaUsage / deltaTime) / cpuQuota*100;
    }


    private static double getCpuQuota() {
        String cgroupPath = findCgroupPath("cpu,cpuacct");

        long quota = readLongFromFile(cgroupPath + "/cpu.cfs_quota_us");
        long period = readLongFromFile(cgroupPath + "/cpu.cfs_period_us");

        System.out.println("cpu quota:" + quota);
        // A quota of -1 means no limit. readLongFromFile also returns -1 when the file can't be
        // read or parsed, and both cases fall back to the JVM's processor count.
        if (quota == -1) {
            //无限制，返回实际核数
            return Runtime.getRuntime().availableProcessors();
        }
        return (double) quota / period;
    }

    private static long readLongFromFile(String path) {
        try (BufferedReader br = new BufferedReader(new FileReader(path))) {
            return Long.parseLong(br.readLine().trim());
        } catch (NumberFormatException | IOException e) {
            return -1;
        }
    }


}
