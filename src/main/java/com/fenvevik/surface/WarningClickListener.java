/*
 * Click handler for the Warning screen that records RESULT_OK for the confirm button or
 * RESULT_CANCELED for the cancel button, then always closes the screen so the caller gets that
 * result.
 */
package com.fenvevik.surface;

import android.app.Activity;
import android.view.View;

/**
 * 警告界面的按键响应事件监听类，接受用户对于警告信息的确认或取消响应事件
 *
 */
final class WarningClickListener implements View.OnClickListener {
	
	/**
	 * 警告信息类的引用
	 */
	private Warning warning;

	/**
	 * 警告界面的按钮响应事件监听类的构造方法
	 * @param warning 警告信息界面的引用
	 */
	WarningClickListener(final Warning warning) {
		this.warning = warning;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
		case R.id.warning_sure_btn:
			// 通知警告信息的接受者，用户已确认警告信息
			warning.setResult(Activity.RESULT_OK);
			break;
		case R.id.warning_cancel_btn:
			// 通知警告信息的接受者，用户没有确认警告信息
			warning.setResult(Activity.RESULT_CANCELED);
			break;
		// For any other view no result is set here, but the screen is still finished below.
		default:
		
		}
		// 关闭警告界面
		warning.finish();
	}

}
