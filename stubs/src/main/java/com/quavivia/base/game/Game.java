/* Stand-in for the host SDK com.quavivia.base, which loads and drives the patch; only what the patch uses. */
package com.quavivia.base.game;

import java.util.ArrayList;

/** A game the acc API knows, with the servers (areas) it can be accelerated to. */
public class Game {
    private final String packageId;
    private final ArrayList<GameServer> servers;

    public Game(String packageId, ArrayList<GameServer> servers) {
        this.packageId = packageId;
        this.servers = servers;
    }

    public String getPackageId() {
        return packageId;
    }

    public ArrayList<GameServer> getServers() {
        return servers;
    }

    @Override
    public String toString() {
        return "Game{" + packageId + ", servers=" + servers + '}';
    }
}
