/*
 * Stand-in for the mcitech log4j wrapper (cn.mcitech.log4j), which no registry serves: a small
 * working replacement written from the app's calls. Levels in rising order of severity.
 */
package cn.mcitech.log4j;

public enum MciLogLevel {
    DEBUG,
    INFO,
    ERROR
}
