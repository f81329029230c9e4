/*
 * Ties each resource set to its project name. getString asks Resources for a key's text and passes
 * defaultText along with the key.
 */
package kd.bos.mservice.monitor.lang;

import kd.bos.bundle.Resources;

/**
 * Language resources of the module's projects.
 */
public enum LangRes {

	healthmanage("bos-healthmanage");

	private final String project;

	LangRes(String project) {
		this.project = project;
	}

	public String getString(String key, String defaultText) {
		return Resources.get(project, key, defaultText, new Object[0]);
	}
}
