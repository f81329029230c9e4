/*
 * A bounded, thread-safe window over the latest values. Once the size reaches limit, offer drops
 * the oldest element, so with limit 3, offering a, b, c, d leaves b, c, d. getLast gives null when
 * the queue is empty.
 */
package kd.bos.mservice.monitor;

import java.util.LinkedList;

/**
 * Keeps the last limit elements offered; index 0 is the oldest.
 */
public class LimitQueue<E> {

	private final int limit;
	private final LinkedList<E> queue = new LinkedList<>();

	public LimitQueue(int limit) {
		this.limit = limit;
	}

	public synchronized boolean offer(E e) {
		if (queue.size() >= limit) {
			queue.poll();
		}
		return queue.offer(e);
	}

	public synchronized int size() {
		return queue.size();
	}

	public synchronized E get(int index) {
		return queue.get(index);
	}

	public synchronized E getLast() {
		return queue.peekLast();
	}
}
