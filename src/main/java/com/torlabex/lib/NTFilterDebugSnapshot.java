/*
 * Exposes a snapshot of filter state as a Java proxy over a natively held object named by refnum.
 * Each property (availability, a mode string, started and closing flags, and counts of PIDs,
 * ports, rules, connections and bridges) is read and written through a native getter and setter
 * pair, so no value is kept on the Java side. Both constructors register the proxy with Seq, and
 * equals, hashCode and toString are built only from the getters.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

public final class NTFilterDebugSnapshot implements Seq.Proxy {
    static { Lib.touch(); }
    
    /**
     * Identifies the native object behind this proxy; final, so a proxy stays bound to one object,
     * and equality ignores it.
     */
    public final int refnum;
    
    /**
     * Adds a Seq reference for this refnum on this proxy's behalf and returns the refnum to the
     * caller.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an object that already exists under the given refnum instead of allocating one; refnum
     * must be set before trackGoRef receives it.
     */
    NTFilterDebugSnapshot(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Allocates a new native object through __New and registers this proxy under the refnum it
     * returns.
     */
    public NTFilterDebugSnapshot() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public final native boolean getAvailable();
    public final native void setAvailable(boolean v);
    
    public final native String getMode();
    public final native void setMode(String v);
    
    public final native boolean getStarted();
    public final native void setStarted(boolean v);
    
    public final native boolean getClosing();
    public final native void setClosing(boolean v);
    
    /**
     * Counts are Java longs, and the setters apply no range check on this side.
     */
    public final native long getTargetPIDCount();
    public final native void setTargetPIDCount(long v);
    
    public final native long getPassPIDCount();
    public final native void setPassPIDCount(long v);
    
    public final native long getPendingPIDCount();
    public final native void setPendingPIDCount(long v);
    
    public final native long getTCPPortCount();
    public final native void setTCPPortCount(long v);
    
    public final native long getUDPPortCount();
    public final native void setUDPPortCount(long v);
    
    public final native long getRuleCount();
    public final native void setRuleCount(long v);
    
    public final native long getTCPConnCount();
    public final native void setTCPConnCount(long v);
    
    public final native long getTCPBridgeCount();
    public final native void setTCPBridgeCount(long v);
    
    public final native long getUDPConnCount();
    public final native void setUDPConnCount(long v);
    
    public final native long getUDPBridgeCount();
    public final native void setUDPBridgeCount(long v);
    
    /**
     * Checks the fourteen properties in declaration order and returns at the first mismatch; a
     * full match costs 28 native reads, one per property on each side.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NTFilterDebugSnapshot)) {
            return false;
        }
        NTFilterDebugSnapshot that = (NTFilterDebugSnapshot)o;
        if (this.getAvailable() != that.getAvailable()) {
            return false;
        }
        // Two null modes match, while a null mode against a non-null one does not; otherwise
        // String.equals decides.
        String thisMode = this.getMode();
        String thatMode = that.getMode();
        if (thisMode == null) {
            if (thatMode != null) {
                return false;
            }
        } else if (!thisMode.equals(thatMode)) {
            return false;
        }
        if (this.getStarted() != that.getStarted()) {
            return false;
        }
        if (this.getClosing() != that.getClosing()) {
            return false;
        }
        if (this.getTargetPIDCount() != that.getTargetPIDCount()) {
            return false;
        }
        if (this.getPassPIDCount() != that.getPassPIDCount()) {
            return false;
        }
        if (this.getPendingPIDCount() != that.getPendingPIDCount()) {
            return false;
        }
        if (this.getTCPPortCount() != that.getTCPPortCount()) {
            return false;
        }
        if (this.getUDPPortCount() != that.getUDPPortCount()) {
            return false;
        }
        if (this.getRuleCount() != that.getRuleCount()) {
            return false;
        }
        if (this.getTCPConnCount() != that.getTCPConnCount()) {
            return false;
        }
        if (this.getTCPBridgeCount() != that.getTCPBridgeCount()) {
            return false;
        }
        if (this.getUDPConnCount() != that.getUDPConnCount()) {
            return false;
        }
        if (this.getUDPBridgeCount() != that.getUDPBridgeCount()) {
            return false;
        }
        return true;
    }
    
    /**
     * Hashes the same properties as equals, in the same order, so equal snapshots hash alike; the
     * result changes whenever a setter changes a property.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getAvailable(),getMode(),getStarted(),getClosing(),getTargetPIDCount(),getPassPIDCount(),getPendingPIDCount(),getTCPPortCount(),getUDPPortCount(),getRuleCount(),getTCPConnCount(),getTCPBridgeCount(),getUDPConnCount(),getUDPBridgeCount()});
    }
    
    /**
     * Writes Name:value pairs with a comma after every pair, the last included, so the text ends
     * like UDPBridgeCount:3,} and a null mode prints as Mode:null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NTFilterDebugSnapshot").append("{");
        b.append("Available:").append(getAvailable()).append(",");
        b.append("Mode:").append(getMode()).append(",");
        b.append("Started:").append(getStarted()).append(",");
        b.append("Closing:").append(getClosing()).append(",");
        b.append("TargetPIDCount:").append(getTargetPIDCount()).append(",");
        b.append("PassPIDCount:").append(getPassPIDCount()).append(",");
        b.append("PendingPIDCount:").append(getPendingPIDCount()).append(",");
        b.append("TCPPortCount:").append(getTCPPortCount()).append(",");
        b.append("UDPPortCount:").append(getUDPPortCount()).append(",");
        b.append("RuleCount:").append(getRuleCount()).append(",");
        b.append("TCPConnCount:").append(getTCPConnCount()).append(",");
        b.append("TCPBridgeCount:").append(getTCPBridgeCount()).append(",");
        b.append("UDPConnCount:").append(getUDPConnCount()).append(",");
        b.append("UDPBridgeCount:").append(getUDPBridgeCount()).append(",");
        return b.append("}").toString();
    }
    
    private static native int __New();
    
}
