package com.gartadex.query.dian.widget.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** Starts the count of each registered MagicTextView that lies within the window's height. */
public class MagicScrollView extends ScrollView {
	private final List<MagicTextView> listeners = new ArrayList<MagicTextView>();

	public MagicScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void AddListener(MagicTextView view) {
		listeners.add(view);
	}

	/** The view is at scroll position (x, y); the texts' heights are window coordinates. */
	public void sendScroll(int x, int y) {
		int winHeight = getRootView().getHeight();
		for (MagicTextView view : listeners) {
			if (view.getLocHeight() >= 0 && view.getLocHeight() <= winHeight) {
				view.countUp(0);
			}
		}
	}
}
