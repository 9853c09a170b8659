/* Stand-in for the native engine behind com.torlabex.lib (not here): Robolectric shadows of its native methods. */
package com.quavivia.stubs.engine;

import com.torlabex.lib.InitConfig;
import com.torlabex.lib.Lib;
import com.torlabex.lib.LogWriter;
import com.torlabex.lib.TorlaBex;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** The engine's library entry points. */
@Implements(Lib.class)
public class ShadowLib {
    private static String buildVersion;
    private static String buildCommit;
    private static String buildTime;
    private static int dnsGroup = Lib.DNSGroupDomestic;

    /** Runs once when the binding loads: the stand-in names itself as its build. */
    @Implementation
    protected static void _init() {
        buildVersion = "standin-1.0";
        buildCommit = "local";
        buildTime = Instant.now().toString();
    }

    @Implementation
    protected static String getBuildVersion() {
        return buildVersion;
    }

    @Implementation
    protected static String getBuildCommit() {
        return buildCommit;
    }

    @Implementation
    protected static String getBuildTime() {
        return buildTime;
    }

    @Implementation
    protected static void setBuildVersion(String version) {
        buildVersion = version;
    }

    @Implementation
    protected static void setBuildCommit(String commit) {
        buildCommit = commit;
    }

    @Implementation
    protected static void setBuildTime(String time) {
        buildTime = time;
    }

    /** Creates the file that the engine's stderr goes to. */
    @Implementation
    protected static void redirectStderr(String path) throws Exception {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + path);
        }
    }

    @Implementation
    protected static int setDNSGroup(int group) {
        dnsGroup = group;
        return dnsGroup;
    }

    static int dnsGroup() {
        return dnsGroup;
    }

    @Implementation
    protected static TorlaBex newInstanceV2(LogWriter writer, InitConfig config) {
        TorlaBex instance = new TorlaBex();
        ((ShadowTorlaBex) Shadow.extract(instance)).init(writer, config);
        return instance;
    }
}
