package kd.bos.mservice.fullgc;

import com.sun.management.GcInfo;

import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A memory pool's size and its usage before and after a GC, in MB.
 */
public class MemoryRecycle {
	private String name ;
	private long max ;
	private long useBefore ;
	private long after ;

	/**
	 * One per memory pool of the GC.
	 */
	public static List<MemoryRecycle> parseRecycleInfo(GcInfo gc){
		List<MemoryRecycle> ls = new ArrayList<>();
		Map<String, MemoryUsage> before = gc.getMemoryUsageBeforeGc();
		Map<String, MemoryUsage> after = gc.getMemoryUsageAfterGc();
		before.forEach((k,v)->{
			MemoryRecycle recycle = new MemoryRecycle() ;
			recycle.name = k ;
			ls.add(recycle) ;
			recycle.setMax(v.getMax());
			recycle.setUseBefore(v.getUsed());
			// Assumes the after map has the same pool names; a missing one throws.
			recycle.setAfter(after.get(k).getUsed());
		});
		return ls;
	}

	/**
	 * The sum over the pools whose name starts with keyPre ("G1 " or "PS ").
	 */
	public static MemoryRecycle sum(List<MemoryRecycle> ls, String keyPre){
		MemoryRecycle summ = new MemoryRecycle() ;
		summ.name = keyPre ;
		for (MemoryRecycle recycle : ls) {
			if (recycle.name.startsWith(keyPre)) {
				summ.max += recycle.max ;
				summ.useBefore += recycle.useBefore ;
				summ.after += recycle.after ;
			}
		}
		return summ;
	}

	public String getName() {
		return name;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		// Bytes to whole MB, truncated: 1,572,864 becomes 1. An undefined max of -1 becomes 0.
		this.max = max/(1024*1024);
	}

	public long getUseBefore() {
		return useBefore;
	}

	public void setUseBefore(long useBefore) {
		this.useBefore = useBefore/(1024*1024);
	}

	public long getAfter() {
		return after;
	}

	public void setAfter(long after) {
		this.after = after/(1024*1024);
	}

	@Override
	public String toString() {
		return String.format("max:%sMB, %sMB -> %s MB  ; \r\n",max,useBefore,after) ;
	}
}
