package com.tencent.mtt.game.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayHelperTest {
	@Test
	public void asksBeforeTheDownloadAndAnswersTheChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Boolean> answers = new ArrayList<Boolean>();
		ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
			public void onReceiveValue(Boolean value) {
				answers.add(value);
			}
		};
		OverlayHelper helper = new OverlayHelper(activity);
		helper.showLoadTip(3 * 1024 * 1024 / 2, true, null, callback);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		String message = ((TextView) ((ViewGroup) shown.findViewById(100).getParent()).getChildAt(0)).getText().toString();
		assertTrue(message, message.contains("1.5 MB"));
		shown.findViewById(100).performClick();
		assertFalse(shown.isShowing());

		helper.showLoadTip(1024 * 1024, true, null, callback);
		shadowOf(Looper.getMainLooper()).idle();
		shown = ShadowDialog.getLatestDialog();
		shown.findViewById(101).performClick();
		assertEquals("[true, false]", answers.toString());
	}
}
