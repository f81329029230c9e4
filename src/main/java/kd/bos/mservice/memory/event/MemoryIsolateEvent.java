/*
 * Defines the event type tree for memory isolation: one parent named MemoryIsolateEvent and three
 * leaf types for OOM, frequent full GC and heap overload. Each leaf is a subclass holding its own
 * eagerly built singleton and naming the parent through super.getName(). The parent singleton is
 * built lazily by getInstance and lists the three leaves as its subtypes. Descriptions come from
 * Resources under the bos-healthmanage project, with the Chinese text as the default.
 */
package kd.bos.mservice.memory.event;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bundle.Resources;
import kd.bos.govern.eventdata.EventType;

/**
 * 应用内存异常事件
 */
public class MemoryIsolateEvent implements EventType{
	
	private static final String PROJECT_NAME="bos-healthmanage";
	
	/**
	 * Built on first use, after the subtypes' own instances, so none of them is listed as null.
	 */
	private static MemoryIsolateEvent eventInstance;
	
	/**
	 * Registers the three leaf singletons as children of this node.
	 */
	public MemoryIsolateEvent() {
		subTypes.add(OOMMemoryIsolateEvent.isolateEvent);
		subTypes.add(FullgcMemoryIsolateEvent.isolateEvent);
		subTypes.add(MemoryOverloadIsolateEvent.isolateEvent);
	}

	@Override
	public String getParentName() {
		// An empty parent name marks this type as the root of the event tree.
		return "";
	}

	@Override
	public String getName() {
		return "MemoryIsolateEvent";
	}

	@Override
	public String getDesc() {
		return Resources.get(PROJECT_NAME, getName(), "内存异常隔离事件", new Object[0]);
	}
	
	/**
	 * Instance field initializers run before the constructor body, so this list already exists
	 * when the constructor adds to it.
	 */
	private List<EventType> subTypes=new ArrayList<>(1);

	@Override
	public List<EventType> getSubTypes() {
		return subTypes;
	}

	@Override
	public void addSubTyp(EventType eventType) {
		// Appends without checking for duplicates.
		subTypes.add(eventType);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one parent instance.
	 */
	public static synchronized MemoryIsolateEvent getInstance() {
		if (eventInstance == null) {
			eventInstance = new MemoryIsolateEvent();
		}
		return eventInstance;
	}
	
	public static class OOMMemoryIsolateEvent extends MemoryIsolateEvent{
		
		private static OOMMemoryIsolateEvent isolateEvent=new OOMMemoryIsolateEvent();
		
		public static OOMMemoryIsolateEvent getInstance() {
			return isolateEvent;
		}

		private OOMMemoryIsolateEvent() {
			super();
		}

		@Override
		public String getName() {
			return "OOMMemoryIsolateEvent";
		}

		@Override
		public String getParentName() {
			// super.getName() returns the parent's name, so this leaf reports MemoryIsolateEvent
			// as its parent.
			return super.getName();
		}

		@Override
		public String getDesc() {
			return Resources.get(PROJECT_NAME, getName(), "OOM隔离", new Object[0]);
		}

		@Override
		public List<EventType> getSubTypes() {
			// Null marks a leaf with no children; callers must check for null before iterating.
			return null;
		}
		
	}
	
	public static class FullgcMemoryIsolateEvent extends MemoryIsolateEvent{
		
		private static FullgcMemoryIsolateEvent isolateEvent=new FullgcMemoryIsolateEvent();
		
		public static FullgcMemoryIsolateEvent getInstance() {
			return isolateEvent;
		}

		private FullgcMemoryIsolateEvent() {
			super();
		}

		@Override
		public String getName() {
			return "FullgcMemoryIsolateEvent";
		}

		@Override
		public String getParentName() {
			return super.getName();
		}

		@Override
		public String getDesc() {
			return Resources.get(PROJECT_NAME, getName(), "频繁fullgc隔离", new Object[0]);
		}

		@Override
		public List<EventType> getSubTypes() {
			return null;
		}
		
	}
	
	public static class MemoryOverloadIsolateEvent extends MemoryIsolateEvent{
		
		private static MemoryOverloadIsolateEvent isolateEvent=new MemoryOverloadIsolateEvent();
		
		public static MemoryOverloadIsolateEvent getInstance() {
			return isolateEvent;
		}

		private MemoryOverloadIsolateEvent() {
			super();
		}

		@Override
		public String getName() {
			return "MemoryOverloadIsolateEvent";
		}

		@Override
		public String getParentName() {
			return super.getName();
		}

		@Override
		public String getDesc() {
			return Resources.get(PROJECT_NAME, getName(), "堆内存使用超限隔离", new Object[0]);
		}

		@Override
		public List<EventType> getSubTypes() {
			return null;
		}
	}
	
}
