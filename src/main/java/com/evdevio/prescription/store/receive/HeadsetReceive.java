/*
 * Switches audio output between speaker and headset when a wired headset is plugged in or out, or
 * a Bluetooth headset connects or disconnects. onReceive turns each such broadcast into a state of
 * 0 (none) or 1 (attached) and sets the speakerphone to match. setHandsfree forces the speaker on
 * directly, and both paths share the AudioManager field.
 */
package com.evdevio.prescription.store.receive;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.evdevio.prescription.store.App;
import com.library.utils.StringUtil;

/**
 * 耳机插拔广播监听接收器
 */

public class HeadsetReceive extends BroadcastReceiver {
    private AudioManager m_AudioManager = null;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!StringUtil.isEmpty(action)) {
            // Wired plug events and Bluetooth connection changes are handled alike: a wired
            // headset's "state" extra, or a Bluetooth headset's connected (1) or disconnected (0)
            // state.
            if (action.equals(Intent.ACTION_HEADSET_PLUG) || action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // The AudioManager is fetched on the first headset broadcast and reused
                // afterwards.
                if (m_AudioManager == null)
                    m_AudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // A wired event without a "state" extra defaults to 0, so it is treated as
                // unplugged.
                int state = intent.getIntExtra("state", 0);
                if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int bluetooth = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    // Intermediate Bluetooth states such as connecting map to -1, which matches no
                    // case below, so the audio setup is left as it is.
                    state = bluetooth == BluetoothProfile.STATE_CONNECTED ? 1 : bluetooth == BluetoothProfile.STATE_DISCONNECTED ? 0 : -1;
                }
                switch (state) {
                    case 0:
                        m_AudioManager.setMode(AudioManager.MODE_NORMAL);
                        m_AudioManager.setSpeakerphoneOn(true);
                        break;
                    case 1:
                        m_AudioManager.setSpeakerphoneOn(false);
                        break;
                }

                /**
                 *当手机插入耳机时，关闭系统的扬声器；

                 *当手机拔出耳机时，开启系统的扬声器；
                 */
            }
        }
    }

    public void setHandsfree() {
        m_AudioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        m_AudioManager.setMode(AudioManager.MODE_NORMAL);
        m_AudioManager.setSpeakerphoneOn(true);
    }

}
