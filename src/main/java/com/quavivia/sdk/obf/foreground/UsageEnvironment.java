package com.quavivia.sdk.obf.foreground;

import java.util.List;

/**
 * Queries for app foreground status, process ids and recent process usage since a time in
 * milliseconds.
 */
public interface UsageEnvironment {

    boolean hasUsageAccess();

    int getPackageUid(String packageName);

    List<AppUsageSnapshot> queryUsageSnapshots(long nowMs);
}
