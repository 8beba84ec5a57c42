/*
 * Logs an uncaught exception's stack frames through Mci3MLogUtil, then hands the exception to the
 * handler that was the default when this object was built. Nothing is logged or forwarded if no
 * default handler existed at that point. Frames of the cause, if there is one, are logged before
 * the exception's own frames, one line per frame giving class, method, line number and exception
 * class name.
 */
package com.nortetec.bazaar;

import android.util.Log;

public class MixCrashHandler implements Thread.UncaughtExceptionHandler {

	private final Mci3MLogUtil mci_log = Mci3MLogUtil.getLogger(MixCrashHandler.class);
	/**
	 * Read when the instance is built, so it holds whichever handler was the default before this
	 * one is installed.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	 MixCrashHandler(){
	    	
	    }
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {  
	    Log.i("mixplayer", "uncaughtException message = "  
	            + ex.getMessage());  
	    StringBuffer sb = new StringBuffer();
	    if (defaultHandler != null) {  
	            sb.append("crash { \n");
	        	sb.append(ex.getMessage()+"  "+ex.getLocalizedMessage()+"\n");
	            Throwable cause = ex.getCause();
	            if(cause!=null){
	            	StackTraceElement[] st = cause.getStackTrace();
		            for (StackTraceElement stackTraceElement : st) {
		            	
		                String exclass = stackTraceElement.getClassName();
		                String method = stackTraceElement.getMethodName();
		            	
		                // Goes through the single-argument print, so the log configurator must
		                // already be set up by Mci3MLogUtil.configure().
		                mci_log.print("[class:"+exclass+"] method:"+method+"  lineNum:"
		                		+stackTraceElement.getLineNumber()+"  ExceptionName:"+cause.getClass().getName());
		            }
	            }
	            
	            StackTraceElement[] st = ex.getStackTrace();
	            for (StackTraceElement stackTraceElement : st) {
	            	
	                String exclass = stackTraceElement.getClassName();
	                String method = stackTraceElement.getMethodName();
	            	
	                mci_log.print("[class:"+exclass+"] method:"+method+"  lineNum:"
	                		+stackTraceElement.getLineNumber()+"  ExceptionName:"+ex.getClass().getName());
	            }
	            
	            sb.append("} \n");

	            
	            // Forwarded only after every frame is logged, so the log lines are written before
	            // the previous handler runs.
	            defaultHandler.uncaughtException(thread, ex);  
	        }  
	}
}
