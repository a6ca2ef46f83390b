/*
 * Sends notifications from the band set up by ConnectedBandTest, idles, and reads Robolectric's
 * shadows for what reached the phone. One test checks for a started camera activity and dispatched
 * media keys. The other swaps in EndingTelecomManager so that ending a call can be seen through
 * isInCall.
 */
package com.lanriren.band.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import com.lanriren.bandapi.ConnectedBandTest;
import com.lanriren.bandapi.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

/**
 * The band's buttons on the phone: camera and music through OdmHandle's broadcasts and
 * BandButtonReceiver, the reject button through OdmHandle's rejectCall.
 */
public class BandButtonsTest extends ConnectedBandTest {

    /**
     * Robolectric's TelecomManager ends no call: this one ends the call it is in.
     */
    @Implements(TelecomManager.class)
    public static class EndingTelecomManager extends ShadowTelecomManager {
        /**
         * Overrides endCall so that a reject clears the in-call state checked below, and reports
         * the end as successful by returning true.
         */
        @Implementation
        @Override
        public boolean endCall() {
            setIsInCall(false);
            return true;
        }
    }

    @Test
    public void cameraAndMusicButtonsReachThePhone() {
        band.notify(2, 1);
        band.notify(29, Constants.MUSIC_PLAY_PAUSE);
        band.notify(29, Constants.MUSIC_NEXT);
        // Runs the queued broadcasts and handlers so every notification's effect lands before the
        // checks.
        idle();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
        // Two music commands give four key events, two for each, so the second command's first
        // event sits at index 2.
        assertEquals(4, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, keys.get(2).getKeyCode());
    }

    @Test
    @Config(shadows = EndingTelecomManager.class)
    public void theRejectButtonEndsTheCall() {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // The call must be active first, or isInCall would already be false and the check below
        // would prove nothing.
        shadowOf(telecom).setIsInCall(true);
        band.notify(17, 1);
        idle();
        assertFalse(telecom.isInCall());
    }
}
