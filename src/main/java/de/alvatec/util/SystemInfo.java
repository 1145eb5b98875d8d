/*
 * Provides a lazily created single instance whose logSystemInfo writes the operating system, Java
 * runtime, VM, working directory and JVM input arguments through SLogger.log. The static main
 * instead reports the Java major version as the process exit code.
 */
package de.alvatec.util;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.StringTokenizer;

public class SystemInfo 
{
	private static SystemInfo theInstance;
	
	
	private SystemInfo()
	{
		
	}
	
	
	public static SystemInfo instance()
	{
		if(theInstance==null)
		{
			theInstance = new SystemInfo();
		}
		
		return theInstance;
	}
	
	// exits with the Java major version (e.g. 8 for "1.8.0_...", 11 for "11.0...") or -1 if unknown
	public static void main(String[] args) 
	{
		int exitValue=-1;
		
		String runtime_version = System.getProperty("java.runtime.version");
		
		// Splitting on dots, plus, minus and underscore makes the first token the major version in
		// the newer form, e.g. "17.0.1+12" gives 17.
		StringTokenizer tokenizer = new StringTokenizer(runtime_version, ".+-_");
		
		if(tokenizer.hasMoreTokens())
		{
			String token = tokenizer.nextToken();
			
			// A first token below 9 means the older "1.x" form, where the second token holds the
			// major version.
			if(Integer.parseInt(token)>=9)
			{
				exitValue = Integer.parseInt(token);
			}
			else if(tokenizer.hasMoreTokens())
			{
				exitValue = Integer.parseInt(tokenizer.nextToken());
			}
		}
		
		System.exit(exitValue);
	}
	
	
	
	public void logSystemInfo()
	{
		SLogger.log("Operating system: "+System.getProperty("os.name")+", "+System.getProperty("os.arch")+", "+System.getProperty("os.version"));
		SLogger.log("Java Runtime    : "+System.getProperty("java.runtime.name")+", "+System.getProperty("java.runtime.version"));
		SLogger.log("Java VM info    : "+System.getProperty("java.vm.info"));
		SLogger.log("User dir        : "+System.getProperty("user.dir"));
		
		List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		
		for (int i = 0; i < inputArguments.size(); i++) 
		{
			SLogger.log("Argument     "+i+"  : "+ inputArguments.get(i));
		}
	}
}
