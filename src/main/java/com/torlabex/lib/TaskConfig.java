/*
 * Wraps a natively held task config by refnum and registers the proxy with Seq on construction;
 * its text comes from the native string method, and no properties reach Java.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

/**
 * Task config
 */
public final class TaskConfig implements Seq.Proxy {
    static { Lib.touch(); }
    
    public final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    TaskConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public TaskConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public native String string();
    @Override public String toString() {
        return string();
    }
    
    /**
     * No properties are compared, so any two TaskConfig instances are equal; hashCode returns the
     * constant hash of an empty array to match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TaskConfig)) {
            return false;
        }
        TaskConfig that = (TaskConfig)o;
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }
    
    private static native int __New();
    
}
