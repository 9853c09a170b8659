package com.quavivia.sdk.obf.foreground;

import java.util.List;

/**
 * Queries for app foreground status, process ids and recent process usage since a time in
 * milliseconds.
 */
public interface UsageEnvironment {

    boolean isAppForeground();

    int pidOf(String packageName);

    List<AppUsageSnapshot> recentProcesses(long sinceMs);
}
