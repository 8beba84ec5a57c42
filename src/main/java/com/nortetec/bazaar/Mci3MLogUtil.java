/*
 * Wraps a per-class MciLogger behind print methods that log only when Common.NEED_PRINT_MCI_LOG is
 * set. One static configurator is shared by all instances. configure() must run before any
 * single-argument print call, because that print reads the configurator's root level and the field
 * stays null until configure() runs. configure() writes the log under a "Bazaar" folder on
 * external storage when it is mounted, and under the data directory otherwise, and records that
 * folder in Common.MCI_LOG_DIR.
 */
package com.nortetec.bazaar;

import android.os.Environment;

import cn.mcitech.log4j.MciLogConfigurator;
import cn.mcitech.log4j.MciLogLevel;
import cn.mcitech.log4j.MciLogger;

import com.nortetec.bazaar.common.Common;

import java.io.File;

public class Mci3MLogUtil {
    private static MciLogConfigurator logConfigurator = null;
    private MciLogger mciLog=null; 
    public Mci3MLogUtil(Class<?> claz){
        mciLog = MciLogger.getLogger(claz);
    }
    public static Mci3MLogUtil getLogger(Class<?> claz){
        return new Mci3MLogUtil(claz);
    }
    /**
     * Chooses the logger method from the root level: INFO logs at info, while DEBUG and every
     * other level log at debug.
     */
    public void print(Object message) {
        if (Common.NEED_PRINT_MCI_LOG) {
            if (logConfigurator.getRootLevel()==MciLogLevel.DEBUG) {
                mciLog.debug(message);
            }else if (logConfigurator.getRootLevel()==MciLogLevel.INFO) {
                mciLog.info(message);
            }else {
                mciLog.debug(message);
            }
        }
    }
    /**
     * Logs at info whatever the root level, and passes the throwable along with the message.
     */
    public void print(Object message, Throwable t) {
        if (Common.NEED_PRINT_MCI_LOG) {
            mciLog.info(message,t);
        }
    }
    /**
     * Does nothing until configure() has created the configurator.
     */
    public static void setLogger(MciLogLevel level){
        if(logConfigurator!=null){
            logConfigurator.setRootLevel(level);
        }
    }
    
    public static boolean configure() {
        logConfigurator = new MciLogConfigurator();
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir;
        if(sdCardExist){
            sdDir = Environment.getExternalStorageDirectory();
        }else{
            sdDir =Environment.getDataDirectory();
        }
        Common.MCI_LOG_DIR = sdDir + File.separator + "Bazaar" + File.separator;
        String logFileName = Common.MCI_LOG_DIR + Common.MCI_LOG_NAME;
        logConfigurator.setFileName(logFileName);
        logConfigurator.setRootLevel(MciLogLevel.INFO);
        // Raises the threshold for the org.apache logger hierarchy to ERROR while the root stays
        // at INFO.
        logConfigurator.setLevel("org.apache", MciLogLevel.ERROR);
        logConfigurator.setFilePattern("%d{yyyy-MM-dd HH:mm:ss} %m%n");
        logConfigurator.setImmediateFlush(true);
        logConfigurator.configure();
        return true;
    }
}
