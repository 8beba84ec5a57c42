/*
 * Result codes compared against a message's arg1. SUCCESS, OK and NONE all equal 1, and CANCEL
 * equals FAILED at 0, so those cannot be told apart. General errors start at 100 and network
 * errors at 200.
 */
package com.nortetec.bazaar.engine;

public class ErrorCode {

    public static final int CANCEL = 0;
    public static final int OK = 1;
    public static final int NONE = 1;
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;

    public static final int ERROR_BASE = 100;
    public static final int UNKNOWN_ERROR = ERROR_BASE;
    public static final int SYSTEM_ERROR = ERROR_BASE + 1;
    public static final int INVALID_PARAMETER = ERROR_BASE + 2;

    public static final int NETWORK_ERROR = 200;
    public static final int NETWORK_TIMEOUT = NETWORK_ERROR + 1;
    public static final int SERVER_EXCEPTION = NETWORK_ERROR + 2;
}
