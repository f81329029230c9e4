/*
 * Creates a heap-dump file path when constructed. On execute, it runs the JDK jmap tool against
 * the current process, which writes a binary dump of live objects to that path. The path is fixed
 * in the constructor, so getDumpFullName reports the same file that execute writes.
 */
package kd.bos.mservice.monitor.action.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.memory.DumpFileManage;
import kd.bos.mservice.monitor.action.AbstractAction;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.EnvUtils;

public class Dump extends AbstractAction {

	private static final String SLASH = "/";
	public static final String DUMPPATH_KEY = "dump.path";
	private static final String dumpPath =ConfigurationUtil.getString(DUMPPATH_KEY, DumpFileManage.getDumpPath());
	private static final String javaHome = ConfigurationUtil.getString("JAVA_HOME");

	private static Log logger = LogFactory.getLog(Dump.class);

	private String dumpFullName ;

	/**
	 * The dump directory is created first. If that fails, the error is only logged and the file
	 * name is still built. The name joins the date-time, the instance id and a random 0–999
	 * suffix, so two dumps made in the same second on one instance rarely collide.
	 */
	public Dump(){
		StringBuilder sb = new StringBuilder();
		sb.append(dumpPath).append(dumpPath.endsWith(SLASH)?"":File.separator);

		try {
			Files.createDirectories(Paths.get(sb.toString()));
		}catch (Exception e){
			logger.error("create dir error ",e);
		}
		sb.append(ServiceUtil.getDateTime()) ;
		sb.append("-").append(Instance.getInstanceId()) ;
		sb.append("-").append(new SecureRandom().nextInt(1000)) ;
		sb.append(".hprof") ;
		dumpFullName = sb.toString() ;
	}

	@Override
	public void execute(){
		if( javaHome == null){
			ServiceUtil.warn("please set JAVA_HOME ");
			return;
		}
		StringBuilder sb = new StringBuilder(javaHome);
		sb.append(javaHome.endsWith(SLASH)? "" : SLASH) ;
		sb.append("bin/jmap -dump:live,format=b,file=");
		sb.append(dumpFullName).append(" ").append(EnvUtils.getPid()) ;
		try {
			// Runtime.exec with a single string splits it on whitespace, so neither JAVA_HOME nor
			// the dump path may contain spaces. The call returns without waiting for jmap to
			// finish.
			Runtime.getRuntime().exec(sb.toString());
			waitSeconds();

		} catch (IOException e) {
			logger.error(e);
		}
	}


	public String getDumpFullName() {
		return dumpFullName;
	}



}
