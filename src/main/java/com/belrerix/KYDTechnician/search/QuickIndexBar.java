/*
 * Vertical A to Z index bar. Its height is split into 26 equal cells, one per letter, each drawn
 * centred in its cell. A touch maps the finger's y to a cell, highlights it and reports the letter
 * to the listener, but only when the cell changes. Lifting or cancelling clears the highlight.
 */
package com.belrerix.KYDTechnician.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排 A-Z 字母索引条，按到哪个字母就回调哪个字母
 */
public class QuickIndexBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint paint;
	/**
	 * -1 means no letter is pressed; otherwise this is the index of the highlighted letter.
	 */
	private int touchIndex = -1;
	private OnLetterChangeListener listener;

	public interface OnLetterChangeListener {
		void onLetterChange(String letter);
	}

	public QuickIndexBar(Context context) {
		this(context, null);
	}

	public QuickIndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		this.listener = listener;
	}

	private float cellHeight() {
		// Float division keeps the cells exact: a 520 px bar gives 20 px per letter.
		return getHeight() / (float) LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellHeight = cellHeight();
		for (int i = 0; i < LETTERS.length; i++) {
			// 按下的字母用橙色，其余灰色
			paint.setColor(i == touchIndex ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2f;
			// Centres the text vertically by taking the cell's middle minus half of ascent plus
			// descent; ascent is negative and drawText takes the baseline.
			float y = cellHeight * i + cellHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With 20 px cells, y = 45 gives index 2, the letter C. A y below the bar's bottom
			// gives 26 or more and is ignored.
			int index = (int) (event.getY() / cellHeight());
			if (index >= 0 && index < LETTERS.length && index != touchIndex) {
				touchIndex = index;
				if (listener != null) {
					listener.onLetterChange(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			invalidate();
			break;
		}
		// Always true, so the bar keeps receiving the move and up events of the same gesture.
		return true;
	}
}
