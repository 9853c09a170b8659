package com.quavivia.sdk.obf.foreground;

import java.util.List;

/**
 * Queries for usage access, a package's uid and the usage records up to a time in
 * milliseconds.
 */
public interface UsageEnvironment {

    boolean hasUsageAccess();

    int getPackageUid(String packageName);

    List<AppUsageSnapshot> queryUsageSnapshots(long nowMs);
}
