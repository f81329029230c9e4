package kd.bos.mservice.fullgc;

/**
 * Told by FullGcManage after each major GC whether the heap is still overloaded or has recovered.
 */
public interface FullGcListener {

	String name();

	void overloadAction(long gcDuration, MemoryRecycle recycle);

	void recoverAction(long gcDuration, MemoryRecycle recycle);
}
