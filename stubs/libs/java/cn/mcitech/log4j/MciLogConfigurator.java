/*
 * Stand-in for the mcitech log4j wrapper (cn.mcitech.log4j), which no registry serves: a small
 * working replacement written from the app's calls. It holds the log file and the levels; configure()
 * makes it the one every MciLogger writes through. Later level changes apply at once.
 */
package cn.mcitech.log4j;

import java.util.HashMap;
import java.util.Map;

public class MciLogConfigurator {

    private String mFileName;
    private MciLogLevel mRootLevel = MciLogLevel.DEBUG;
    private final Map<String, MciLogLevel> mLevels = new HashMap<String, MciLogLevel>();

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    String getFileName() {
        return mFileName;
    }

    public void setRootLevel(MciLogLevel level) {
        mRootLevel = level;
    }

    public MciLogLevel getRootLevel() {
        return mRootLevel;
    }

    /**
     * The level of the loggers named loggerName or below it (loggerName + ".").
     */
    public void setLevel(String loggerName, MciLogLevel level) {
        mLevels.put(loggerName, level);
    }

    /**
     * Kept for the callers: the stand-in always writes "date level logger - message".
     */
    public void setFilePattern(String pattern) {
    }

    /**
     * Kept for the callers: the stand-in writes every line straight through to the file.
     */
    public void setImmediateFlush(boolean immediateFlush) {
    }

    public void configure() {
        MciLogger.sConfigurator = this;
    }

    MciLogLevel levelFor(String loggerName) {
        MciLogLevel level = mRootLevel;
        int matched = -1;
        for (Map.Entry<String, MciLogLevel> entry : mLevels.entrySet()) {
            String name = entry.getKey();
            if ((loggerName.equals(name) || loggerName.startsWith(name + ".")) && name.length() > matched) {
                level = entry.getValue();
                matched = name.length();
            }
        }
        return level;
    }
}
