/*
 * Reacts to connectivity broadcasts by copying the active network's availability into the service.
 * When the network is available, it wakes a waiting worker in mode 1. Otherwise, or when there is
 * no active network, it sets both network and login state to 1 while holding the clientState lock.
 */
package com.fenvevik.surface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkReceiver extends BroadcastReceiver{

	private ServiceCore core;
	NetworkReceiver(ServiceCore core)
	{
		this.core = core;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's extras are ignored; the state is read fresh from ConnectivityManager each
		// time.
		ConnectivityManager manager = (ConnectivityManager) core.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null)
		{

			core.networkAvailable = info.isAvailable();

			if (info.isAvailable())
			{
				//如果网络可用，则立即开始初始化的登陆操作

				if (ServiceCore.worker != null && ServiceCore.worker.isWaiting())
				{
					ServiceCore.worker.setMode(1);
					ServiceCore.worker.wakeUp();
				}
			}else{
				// Locking clientState keeps the two setters together for other code that
				// synchronizes on the same object.
				synchronized (core.clientState) {

					core.clientState.setNetworkState(1);
					core.clientState.setLoginState(1);

				}
			}
		}else{
			core.networkAvailable = false;
			synchronized (core.clientState) {

				core.clientState.setNetworkState(1);
				core.clientState.setLoginState(1);

			}
		}

	}

}
