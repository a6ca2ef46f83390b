package com.lanriren.band.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;

import com.lanriren.bandapi.Constants;
import com.lanriren.bandapi.OdmHandle;

/**
 * The band's camera and music buttons, as OdmHandle broadcasts them: the camera button opens the
 * phone's still-image camera, a music button presses the matching media key for the phone's player.
 */
public class BandButtonReceiver extends BroadcastReceiver {

    /**
     * The band's music actions (MusicCommandRsp, command 29; bandapi.Constants), each with its media key.
     */
    private static final int[][] MUSIC_KEYS = {
            {Constants.MUSIC_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE},
            {Constants.MUSIC_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS},
            {Constants.MUSIC_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT}};

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.odm.band.req_show_camera_view".equals(intent.getAction())) {
            context.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        int action = intent.getIntExtra(OdmHandle.MUSIC_COMMAND, 0);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (int[] key : MUSIC_KEYS) {
            if (key[0] == action) {
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key[1]));
                audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key[1]));
            }
        }
    }
}
