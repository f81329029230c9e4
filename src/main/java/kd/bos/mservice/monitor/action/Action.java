package kd.bos.mservice.monitor.action;

/**
 * A corrective action run when a node is unhealthy.
 */
public interface Action {

	void execute();

	Action withParam(ActionParam param);
}
