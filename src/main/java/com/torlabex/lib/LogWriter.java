/*
 * Receives tagged log messages; Lib.newInstanceV2 takes one.
 */
package com.torlabex.lib;

public interface LogWriter {
    public void log(String tag, String msg);
}
