/*
 * Finds the heap-dump directory from the VM dump-path parameter and looks there for a .hprof file
 * created within the last minute. It judges whether a dump has finished writing by how long its
 * file has gone unmodified. Failures are logged and turned into null or false rather than thrown.
 */
package kd.bos.mservice.memory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.stream.Stream;

import kd.bos.util.ConfigurationUtil;

import org.apache.log4j.Logger;

public class DumpFileManage {
	
	private static Logger logger = Logger.getLogger(DumpFileManage.class);
	
	public static String getDumpPath() {
		try {
			String dumpPath = VMParams.getDumpPath();
			// With no dump path configured, the working directory is used.
			if (dumpPath == null) {
				return ConfigurationUtil.getString("user.dir");	
			} else {			
				// A path that does not end in .hprof or .bin is taken to be the directory itself.
				if(!dumpPath.endsWith(".hprof") && !dumpPath.endsWith(".bin")) {
					return dumpPath;
				}
				int slashIndex = dumpPath.lastIndexOf("/");
				int backslashIndex = dumpPath.lastIndexOf("\\");
				// Whichever separator comes last marks the file name, so both Unix and Windows
				// paths work; e.g. /data/dump/heap.hprof gives /data/dump. An index of 0 or -1, as
				// in /heap.hprof or heap.hprof, falls back to the working directory.
				int index =  slashIndex > backslashIndex ?slashIndex: backslashIndex;
				if(index > 0) {
					return dumpPath.substring(0, index);
				}else {
					return ConfigurationUtil.getString("user.dir");	
				}
			} 		 
		} catch (Exception e) {
			logger.error("[quarantine] getDumpPath error ", e);
			return null;
		}
	}
	
	public static String getDumpFileIfExists(String path) {		
		try {
			return  getRecentHprofFiles(path);
		} catch (Exception e) {
			logger.error("[quarantine] hasRecentHprofFiles error", e);
			return null;
		} 
	}
	
	private static String getRecentHprofFiles(String directoryPath) throws IOException {
        Path dir = Paths.get(directoryPath);
        if (!Files.isDirectory(dir)) {
        	return null;
        }
        Instant cutoffTime = Instant.now().minus(1, ChronoUnit.MINUTES);
        StringBuilder sb = new StringBuilder();
        // Walks subdirectories too; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(dir)) {
            boolean hasRecentHprofFile = files
                    .filter(Files::isRegularFile)
                    .filter(path -> path.toString().toLowerCase().endsWith(".hprof"))
                    .anyMatch(path -> {
                        try {
                            FileTime fileTime;
                            try {
                                fileTime = (FileTime) Files.getAttribute(path, "creationTime", LinkOption.NOFOLLOW_LINKS);
                            } catch (UnsupportedOperationException e) {
                                fileTime = Files.getLastModifiedTime(path);
                            }
                            if(fileTime.toInstant().isAfter(cutoffTime)) {
                            	sb.append(path);
                            	return true;
                            }else {
                            	return false;
                            }							
						} catch (IOException e) {
							// An unreadable file is logged and counted as not recent, so the
							// search goes on.
							logger.error("[quarantine] getRecentHprofFiles error", e);
						}
                        return  false;
                    });
            if(hasRecentHprofFile) {
            	return sb.toString();
            }else {
            	return null;
            }
        }
    }

    public static boolean hasFinish(String fullPath) {
  	   Path path = Paths.get(fullPath);
  	   try {
  		   int second = Integer.getInteger("dumpfile.finish.afterSecondsNotChanged", 30);
  		   // A dump counts as finished once it has been unmodified for
  		   // dumpfile.finish.afterSecondsNotChanged seconds (default 30); a read error yields
  		   // false.
  		   return Files.getLastModifiedTime(path).toInstant().isBefore(Instant.now().minus(second, ChronoUnit.SECONDS));
		} catch (IOException e) {
			logger.error("[quarantine] hasFinish error", e);
		}
  	   return false;
     } 
}
