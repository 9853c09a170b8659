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
     * @param proxyType 代理类型
     * @param server 加速代理服务器地址
     */
    void onAccCurrentStatus(AccMediation acc,
                            AcceleratorStatus status,
                            String proxyType,
                            String server);

    /**
     * 加速过程进度变化回调
     *
     * @param acc 当前加速
     * @param progress 进度值
     * @param title 提示文字
     * @param message 详细信息
     */
    void onAccCurrentProgress(AccMediation acc,
                              int progress,
                              String title,
                              String message);

    /**
     * 加速事件回调
     *
     * @param acc 当前加速
     * @param network 加速网络
     * @param eventcode 事件码
     * @param step 步骤名
     * @param available 步骤是否可用
     * @param errormsg 异常信息
     * @param message 详细信息
     */
    void onAccEventCallBack(AccMediation acc,
                            QuaviViaNetwork network,
                            int eventcode,
                            String step,
                            boolean available,
                            String errormsg,
                            String message);

    /**
     * 定时任务单次结果回调
     *
     * @param errorcode 错误码
     * @param errormsg 错误信息
     */
    void onTimingTaskOnceResult(Long errorcode,
                                String errormsg);
    /**
     * 1个ping测试结果
     *
     * @param ip ip
     * @param availableState 可用状态
     * @param icmpdelay 延时
     * @param starttime 开始时间
     * @param connectdelay 连接延时
     * @param sendPkgNum 发送数量
     * @param segmentACKNum 数据包确认
     * @param receivePkgRatio 接收数据比例
     */
    void onPingTaskOnceResult(Boolean availableState,
                              String ip,
                              Long icmpdelay,
                              Float receivePkgRatio,
                              Long starttime,
                              Float segmentACKNum,
                              Float sendPkgNum,
                              int connectdelay,
                              int con_average);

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
