package com.fenvevik.surface;

import java.util.TimerTask;

/**
 * 警告信息的自动停止任务，当警告时间达到设定时限就会执行
 *
 */
final class WarningDismissTask extends TimerTask {
	
	/**
	 * 警告信息界面类
	 */
	private Warning warning;

	/**
	 * 自动停止警告信息任务的构造方法
	 * @param warning 警告界面实例的引用
	 */
	WarningDismissTask(final Warning warning) {
		super();
		this.warning = warning;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public final void run() {
		// 如果铃声正在响，停止声音
		if (warning.ringing) {
			warning.player.stop();
		}
		// 如果震动正在工作，取消震动
		if (warning.shaking) {
			warning.vibrator.cancel();
		}
		// 取消计时器
		warning.timer.cancel();
	}

}
