/*
 * Holds a session's generation and start id as an immutable pair. Two tokens are equal only when
 * both ints match, and hashCode is built from the same two values.
 */
package com.quavivia.sdk.speed;

/**
 * Identifies one service session by its generation and start id.
 */
public final class ServiceSessionToken {

    private final int generation;
    private final int startId;

    public ServiceSessionToken(int generation, int startId) {
        this.generation = generation;
        this.startId = startId;
    }

    public final int getGeneration() {
        return generation;
    }

    public final int getStartId() {
        return startId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceSessionToken)) return false;
        ServiceSessionToken that = (ServiceSessionToken) o;
        return this.generation == that.generation && this.startId == that.startId;
    }

    @Override
    public int hashCode() {
        // Combines generation first, then startId, with multiplier 31, in line with the fields
        // compared by equals.
        int result = Integer.hashCode(generation);
        result = 31 * result + Integer.hashCode(startId);
        return result;
    }

    @Override
    public String toString() {
        return "ServiceSessionToken(generation=" + generation + ", startId=" + startId + ")";
    }
}
