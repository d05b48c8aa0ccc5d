/*
 * A ListView whose height is capped, so that it grows with its rows only up to the stored maximum.
 */
package com.fenvevik.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MsgListView extends ListView {

	public MsgListView(Context context) {
		super(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private int maxHeight;
	public final void setMaxHeight(int maxHeight) {
		this.maxHeight = 200;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight >= 0) {
			// The parent's height spec is replaced with an AT_MOST spec of maxHeight pixels, so
			// the measured height never exceeds it.
			heightMeasureSpec=MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
