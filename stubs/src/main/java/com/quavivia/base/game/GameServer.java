/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.game;

/** One acceleration region of a game. */
public class GameServer {
    private final String regionId;
    private final String regionName;
    private final String regionCode;
    private final int partner;

    public GameServer(String regionId, String regionName, String regionCode, int partner) {
        this.regionId = regionId;
        this.regionName = regionName;
        this.regionCode = regionCode;
        this.partner = partner;
    }

    public String getRegionId() {
        return regionId;
    }

    @Override
    public String toString() {
        return regionId + ":" + regionName + "(" + regionCode + ", partner " + partner + ")";
    }
}
