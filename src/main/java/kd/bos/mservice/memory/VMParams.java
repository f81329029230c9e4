/*
 * Reads the JVM input arguments once, in a static block, and keeps the max heap in MB, the heap
 * dump path and whether the JVM dumps on OOM. If init throws, the catch lets class loading finish
 * and the fields keep their defaults of 0, null and false.
 */
package kd.bos.mservice.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * vm参数(-Xmx  -XX:HeapDumpPath  -XX:+HeapDumpOnOutOfMemoryError)
 */
public class VMParams {
	
	private static long xmxMB;
	
	private static String dumpPath;
	
	private static boolean isHeapDumpOnOutOfMemeoryError = false;
	
	private static Logger logger=Logger.getLogger(VMParams.class);
	
	static {
		try {
			init();
		} catch (Exception | Error e) {
			logger.error("[quarantine] VMParams init error", e);
		}
	}
	
	private static void init() {
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		List<String> jvmArgs = runtimeMxBean.getInputArguments();
		xmxMB= parseXmxToMB(jvmArgs);
		// For -XX:HeapDumpPath the last matching argument wins, while for -Xmx the first one that
		// parses is used.
		for (String arg : jvmArgs) {
			if (arg.startsWith("-XX:HeapDumpPath")) {
				// Skips the option name and the one separator character after it:
				// -XX:HeapDumpPath=/tmp/d gives /tmp/d.
				dumpPath= arg.substring(("-XX:HeapDumpPath").length()+1);
			}else if (arg.equals("-XX:+HeapDumpOnOutOfMemoryError")) {
				isHeapDumpOnOutOfMemeoryError = true;
			}
		}
		
	}
	
	public static long getXmxMB(){
		return xmxMB;
	}
	
	public static String getDumpPath(){
		return dumpPath;
	}
	
	public static boolean isIsHeapDumpOnOutOfMemeoryError() {
		return isHeapDumpOnOutOfMemeoryError;
	}

	/**
	 * 从jvm启动参数中获取-Xmx参数值
	 * @param jvmArgs 所有启动参数
	 * @return xmx值(单位MB)
	 */
	private static long parseXmxToMB(List<String> jvmArgs) {
	    for (String arg : jvmArgs) {
	        if (arg.startsWith("-Xmx")) {
	        	try {
		            return parseXmxValue(arg);
				} catch (Exception e) {
					logger.error("[quarantine] parse xmx error", e);
				}
	        }
	    }
	    // No -Xmx, or none that parsed: falls back to the runtime's max memory in bytes divided by
	    // 1048576.
	    return Runtime.getRuntime().maxMemory()/(1024*1024);
	}
	
	private static long parseXmxValue(String xmxArg) {
	    String valueStr = xmxArg.substring(4); // 去掉 "-Xmx" 部分
	    // Letters and digits are split apart, so -Xmx2g gives unit g and value 2, returned as
	    // 2048; a bare number has an empty unit and is read as bytes.
	    String unit = valueStr.replaceAll("[0-9]", ""); // 获取单位（如 g, m, k）
	    long value = Long.parseLong(valueStr.replaceAll("[^0-9]", "")); // 获取数值部分
	    switch (unit.toUpperCase()) {
	        case "K":
	        case "KB":
	            return value / 1024;
	        case "M":
	        case "MB":
	            return value;
	        case "G":
	        case "GB":
	            return value * 1024;
	        case "T":
	        case "TB":
	            return value * 1024 * 1024;
	        case "B":
	        default:
	            return value / (1024 * 1024);
	    }
	}
}
