/*
 * Helpers for activities. jump builds an explicit intent to the given class, replaces its flags
 * with the given ones, adds the bundle as extras when it is not null, and starts the intent from
 * the given activity. showKeyboard toggles the soft keyboard through the input method service.
 */
package com.gartadex.query.dian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

	public static void jump(Activity from, Class<?> to, int flags) {
		jump(from, to, flags, null);
	}

	/** Starts the activity "to" with the bundle, if any, as its extras. */
	public static void jump(Activity from, Class<?> to, int flags, Bundle bundle) {
		Intent intent = new Intent(from, to);
		intent.setFlags(flags);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		from.startActivity(intent);
	}

	public static void showKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
