package com.nortetec.bazaar.engine;

/**
 * Listener for tasks used to notify task state and progress
 *
 */
public interface TaskListener {
	void taskStart(Task task, String msg);
	
	void taskCanceled(Task task, String msg);
	
    void taskCompleted(Task task, String msg, String data);
    
    /**
     * Progress is reported as a count out of max.
     */
    void taskProgress(Task task, String msg, int progress, int max);
    
    void taskErr(Task task, String msg, String errMsg);
}
