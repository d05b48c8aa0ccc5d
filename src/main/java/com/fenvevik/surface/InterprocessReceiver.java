/*
 * Broadcast receiver that starts ServiceCore when ServiceRunningChecker reports it is not running;
 * when the service is already running, a broadcast has no effect.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.tools.app.util.ServiceRunningChecker;

/**
 * FOR CHILD服务跨进程唤醒广播接收器
 */
public class InterprocessReceiver extends BroadcastReceiver {

    /**
     * 监听并接收广播事件
     * @param context 广播接收服务的上下文Context
     * @param intent 接收的事件
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isServiceRunning = ServiceRunningChecker.isRunning(context);
        if (!isServiceRunning) {
            Intent i = new Intent(context, ServiceCore.class);
            // startService is called with the receiver's context, so it works even when no
            // activity of this app is open.
            context.startService(i);
        }
    }

}
