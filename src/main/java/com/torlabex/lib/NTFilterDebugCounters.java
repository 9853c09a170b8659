/*
 * A Java handle to a native object that exposes no fields here. As a result, equals treats any two
 * instances as equal, hashCode is constant, and toString prints only the class name and braces.
 */
package com.torlabex.lib;

import go.Seq;

import java.util.Arrays;

public final class NTFilterDebugCounters implements Seq.Proxy {
    static { Lib.touch(); }

    public final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    NTFilterDebugCounters(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public NTFilterDebugCounters() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof NTFilterDebugCounters)) {
            return false;
        }
        NTFilterDebugCounters that = (NTFilterDebugCounters)o;
        // With no fields to compare, any two wrappers are equal, whatever native objects they
        // point to.
        return true;
    }

    @Override public int hashCode() {
        // Arrays.hashCode of an empty array is 1, so every instance hashes to 1.
        return Arrays.hashCode(new Object[]{  });
    }

    @Override public java.lang.String toString() {
        StringBuilder b = new StringBuilder();
        b.append("NTFilterDebugCounters").append("{");
        return b.append("}").toString();
    }
}
