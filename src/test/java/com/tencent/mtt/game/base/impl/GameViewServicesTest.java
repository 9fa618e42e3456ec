/*
 * Checks GameDialog's cancel button. The button carries view id 101 and shows its label. Clicking
 * it passes 101 as the listener's which argument and dismisses the dialog.
 */
package com.tencent.mtt.game.base.impl;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameViewServicesTest {
    private Activity activity;

    @Before
    public void setUp() {
        // GameDialog needs a real Activity, and GameSystemImpl needs its application context
        // before any dialog is built.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSystemImpl.getInstance().setApplicationContext(activity.getApplicationContext());
    }

    @Test
    public void dialogCancelButtonCallsListenerWith101() {
        // A one-element array lets the anonymous listener store the value that the test reads
        // after the click.
        final int[] which = {0};
        GameDialog dialog = new GameDialog(activity);
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setCancelButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                which[0] = w;
            }
        });
        dialog.show();
        // show() does not return the window, so the test takes it from ShadowDialog as the latest
        // one shown.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Close", ((TextView) shown.findViewById(101)).getText().toString());
        shown.findViewById(101).performClick();
        assertEquals(101, which[0]);
        assertFalse(shown.isShowing());
    }
}
