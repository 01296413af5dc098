/*
 * Turns telephony broadcasts into a "PhoneBrc" broadcast whose boolean extra "isPause" tells other
 * receivers whether to pause. For an outgoing-call action it sends isPause true at once. For any
 * other action it also sends true, then registers a call-state listener. That listener sends
 * another PhoneBrc with isPause true while ringing or off-hook, and false when the line goes idle.
 * The listener reuses the context saved by onReceive, so it relies on onReceive having run first.
 */
package com.fenvatro.RNSound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class RNPhoneReceiver extends BroadcastReceiver {
        /**
         * Set on every onReceive; the call-state listener sends its own broadcasts through it.
         */
        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            Intent phone = new Intent("PhoneBrc");

            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                phone.putExtra("isPause", true);
            } else {
                phone.putExtra("isPause", true);
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

            }
            context.sendBroadcast(phone);
        }

        PhoneStateListener listener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                Intent phone = new Intent("PhoneBrc");
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        System.out.println("响铃:来电号码" + incomingNumber);
                        phone.putExtra("isPause", true);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        System.out.println("接听");
                        phone.putExtra("isPause", true);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        System.out.println("挂断");
                        phone.putExtra("isPause", false);
                        break;
                    // Any other state still broadcasts PhoneBrc, but without an isPause extra.
                    default:
                        break;
                }
                context.sendBroadcast(phone);
            }
        };
    }
