package kd.bos.mservice.memory;

/**
 * Single shared instance. Methods are synchronized because status transitions read and then write
 * status.
 */
public class StatusNotify {

	private NodeStatus status ;
	
	private UnhealthAction action = new UnhealthAction();
	
	private static StatusNotify instance = new StatusNotify();
	
	public static  StatusNotify getInstance() {
		return instance;
	}
	
	public synchronized void notifyNormal() {
		
		// Only sets the initial status. Once QUARANTINE or STOP is reached, a normal check never
		// brings back NORMAL.
		if(status == null) {
			status = NodeStatus.NORMAL;	
		}			
		innerRecieved();
	}

	public synchronized void notifyUnhealth() {
		
		if(status != null && status != NodeStatus.NORMAL) {
			innerRecieved();
		}else {
			// First unhealthy signal: pause, publish QUARANTINE, then dump, in that order. A failed
			// pause still publishes and dumps, so STOP keeps waiting for the dump.
			status = NodeStatus.QUARANTINE;
			try {
				action.doAction(UnhealthAction.IsolateAction.PAUSED_ACTION);
			} finally {
				StatusReceiver.receive(status);	
				action.doAction(UnhealthAction.IsolateAction.DUMP_ACTION);
			}
		}		
	}

	private void innerRecieved() {
		
		// QUARANTINE moves to STOP only when the action permits, and STOP is never left.
		if(status == NodeStatus.QUARANTINE && action.canStop()) {
			status = NodeStatus.STOP;
		}
		StatusReceiver.receive(status);
	}
}
