/*
 * Checks that phone activity makes the app broadcast PhoneBrc with isPause true, and that ending
 * the call broadcasts false. One ringing broadcast yields two pauses. Moving to idle yields the
 * resume without any broadcast being sent, so the resume comes from the call-state change itself.
 */
package com.fenvatro.RNSound;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixrebex.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNPhoneReceiverTest {

    private Application app = App.start().getApplication();

    /** The isPause extra of each PhoneBrc broadcast sent so far. */
    private List<Object> pauses() {
        // Idling delivers the queued broadcasts first. The list covers every broadcast since the
        // app started, so counts accumulate within a test.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> pauses = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("PhoneBrc".equals(intent.getAction())) {
                pauses.add(intent.getExtras().get("isPause"));
            }
        }
        return pauses;
    }

    @Test
    public void ringingPausesAndHangingUpResumes() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(Arrays.<Object>asList(true, true), pauses());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Arrays.<Object>asList(true, true, false), pauses());
    }

    @Test
    public void outgoingCallPauses() {
        // An outgoing call pauses once, with no call state set.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertEquals(Arrays.<Object>asList(true), pauses());
    }
}
