/*
 * Defines a logging sink with info, warning and error levels, each taking a tag and a message.
 */
package com.quavivia.sdk.speed;

/**
 * 日志输出接口，按级别区分 tag 与内容。
 */
public interface SpeedLogger {

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);
}
