package com.quavivia.sdk.listener;

import com.quavivia.base.AcceleratorStatus;
import com.quavivia.base.QuaviViaError;
import com.quavivia.base.QuaviViaNetwork;
import com.quavivia.base.LDTraceSocketProtector;
import com.quavivia.sdk.obf.loader.AccMediation;

import java.util.List;

// 加速状态监听类
public interface AccStatusListener {

    /**
     *
     * @param accNetwork 加速网络
     * @param error 加速错误信息
     */
    void onAccFailed(QuaviViaNetwork accNetwork, QuaviViaError error);

    /**
     * 加速状态变化回调
     *
     * @param acc 当前加速
     * @param status 加速状态
     * @param curGamePkgName 当前游戏包名
     * @param curGameZoneFlag 当前游戏区服
     */
    void onAccCurrentStatus(AccMediation acc,
                            AcceleratorStatus status,
                            String curGamePkgName,
                            String curGameZoneFlag);

    /**
     * 加速过程进度变化回调
     *
     * @param acc 当前加速
     * @param progress 进度值
     * @param curGamePkgName 当前游戏包名
     * @param curGameZoneFlag 当前游戏区服
     */
    void onAccCurrentProgress(AccMediation acc,
                              int progress,
                              String curGamePkgName,
                              String curGameZoneFlag);

    /**
     * 加速事件回调
     *
     * @param acc 当前加速
     * @param network 加速网络
     * @param eventCode 事件码
     * @param eventMsg 事件信息
     * @param isError 是否为错误事件
     * @param curGamePkgName 当前游戏包名
     * @param curGameZoneFlag 当前游戏区服
     */
    void onAccEventCallBack(AccMediation acc,
                            QuaviViaNetwork network,
                            int eventCode,
                            String eventMsg,
                            boolean isError,
                            String curGamePkgName,
                            String curGameZoneFlag);

    /**
     * 定时任务单次结果回调
     *
     * @param curSecond 已加速秒数
     * @param formatTiming 格式化后的时长
     */
    void onTimingTaskOnceResult(Long curSecond,
                                String formatTiming);
    /**
     * 1个ping测试结果
     *
     * @param isSuccess 是否成功
     * @param errMsg 错误信息
     * @param pingCount 测试次数
     * @param delayCount 本次延时
     * @param lostCount 丢包次数
     * @param delayAvg 平均延时
     * @param lostRate 丢包率
     * @param gatewayStatus 网关状态
     * @param gatewayDelay 网关延时
     */
    void onPingTaskOnceResult(Boolean isSuccess,
                              String errMsg,
                              Long pingCount,
                              Float delayCount,
                              Long lostCount,
                              Float delayAvg,
                              Float lostRate,
                              int gatewayStatus,
                              int gatewayDelay);

    /**
     * 收到要追踪的目标地址时调用。
     *
     * @param mediationAcc mediationAcc 加速
     * @param traceTargets 要追踪的目标地址
     * @param protector trace socket 保护器
     */
    default void onTraceTargets(AccMediation mediationAcc, List<String> traceTargets, LDTraceSocketProtector protector) {
    }
}
