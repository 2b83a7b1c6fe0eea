package com.gartadex.query.dian.widget.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A number that counts up to its value once its scroll view sees it on screen. */
public class MagicTextView extends TextView {
	private static final int STEPS = 20;
	private double value;
	private int locHeight;

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(double value) {
		this.value = value;
	}

	/** The text's top, in window coordinates. */
	public void setLocHeight(int locHeight) {
		this.locHeight = locHeight;
	}

	int getLocHeight() {
		return locHeight;
	}

	void countUp(final int step) {
		setText(String.format("%.2f", value * step / STEPS));
		if (step < STEPS) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					countUp(step + 1);
				}
			}, 25);
		}
	}
}
