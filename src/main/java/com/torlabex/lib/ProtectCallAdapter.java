package com.torlabex.lib;

/**
 * ProtectCallAdapter is an adapter for android socket protect call
 */
public interface ProtectCallAdapter {

    /**
     * Protect socket
     * @param fd
     * @throws Exception
     */
    public void protectCall(int fd) throws Exception;
}
