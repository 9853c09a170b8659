package com.quavivia.sdk.obf.activity;

import android.content.Intent;

/**
 * Activity 结果回调接口。
 */
public interface ActivityResultListener {

    /**
     * 接收 Activity 的结果
     *
     * @param requestCode 请求时提供的请求码
     * @param resultCode 结果码
     * @param data Intent 数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
