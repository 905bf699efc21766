/*
 * Plays short voice prompts through one shared MediaPlayer held by a singleton. Each play method
 * first releases any previous player, so a new prompt cuts off one that is still playing. It then
 * creates a fresh player on the music stream, opens a raw resource through the application
 * instance, sets the volume to half, prepares asynchronously, and starts playback in the prepared
 * callback. The recording is chosen by GlobalState.sex: one set when it equals 男, the other for
 * any other value, null included. The return and unlock prompts also choose by the current hour,
 * in five bands.
 */
package com.allatia.shanqi.common.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.allatia.shanqi.R;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.GlobalState;

import java.io.IOException;
import java.util.Calendar;

/**
 * description: 音频播放
 */

public class SoundPlayer {

    /**
     * Set to null after an IOException in a play method; each play call replaces it.
     */
    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * Written by the hour-based play methods just before the resource is opened.
     */
    private int rawResId;
    private Calendar calendar;
    private int hourOfDay;
    /**
     * Gain for both the left and right channels, on MediaPlayer's 0.0 to 1.0 scale.
     */
    private static final float VOLUME = 0.5f;

    @NonNull
    public static SoundPlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is built once, under
     * the JVM's class-initialisation lock.
     */
    private static class InstanceHolder {
        private static final SoundPlayer INSTANCE = new SoundPlayer();
    }

    /**
     * Picks the return prompt by gender and by the current hour, then plays it.
     */
    public void playReturnCar() {
        // Releasing first frees the native resources of the previous player, and any prompt still
        // playing stops here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (mediaPlayer == null) {
            // A new player is needed on each call, because setDataSource is only valid on a player
            // in its idle state.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone.
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        // This night band wraps past midnight, so hour 23 and hour 3 both select the 23_5 file.
        // The five bands cover all 24 hours, so rawResId is always set before it is opened.
        if (hourOfDay >= 0 && hourOfDay < 5 || hourOfDay == 23) {
            // Putting the constant first means a null sex picks the other recording instead of
            // throwing.
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_returncar_at_23_5;
            } else {
                rawResId = R.raw.wom_returncar_at_23_5;
            }
        } else if (5 <= hourOfDay && hourOfDay < 11) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_returncar_at_5_11;
            } else {
                rawResId = R.raw.wom_returncar_at_5_11;
            }
        } else if (11 <= hourOfDay && hourOfDay < 14) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_returncar_at_11_14;
            } else {
                rawResId = R.raw.wom_returncar_at_11_14;
            }
        } else if (14 <= hourOfDay && hourOfDay < 18) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_returncar_at_14_18;
            } else {
                rawResId = R.raw.wom_returncar_at_14_18;
            }
        } else if (18 <= hourOfDay && hourOfDay < 23) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_returncar_at_18_23;
            } else {
                rawResId = R.raw.wom_returncar_at_18_23;
            }
        }

        // Opened through the application instance, so the method needs no Context parameter.
        AssetFileDescriptor assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(rawResId);

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // MediaPlayer keeps its own duplicate of the descriptor, so closing it right after
            // setDataSource doesn't affect playback.
            assetFileDescriptor.close();
            mediaPlayer.setVolume(VOLUME, VOLUME);
            // start runs from the prepared callback because prepareAsync returns before the player
            // is ready, and calling start earlier would throw IllegalStateException.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            mediaPlayer = null;
        }
    }

    /**
     * Same steps as playReturnCar, but with the unlock recordings.
     */
    public void playUnlockCar() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        calendar = Calendar.getInstance();
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Same bands as playReturnCar: 23 and 0 to 4, 5 to 10, 11 to 13, 14 to 17, and 18 to 22.
        if (hourOfDay >= 0 && hourOfDay < 5 || hourOfDay == 23) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_unlockcar_at_23_5;
            } else {
                rawResId = R.raw.wom_unlockcar_at_23_5;
            }
        } else if (5 <= hourOfDay && hourOfDay < 11) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_unlockcar_at_5_11;
            } else {
                rawResId = R.raw.wom_unlockcar_at_5_11;
            }
        } else if (11 <= hourOfDay && hourOfDay < 14) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_unlockcar_at_11_14;
            } else {
                rawResId = R.raw.wom_unlockcar_at_11_14;
            }
        } else if (14 <= hourOfDay && hourOfDay < 18) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_unlockcar_at_14_18;
            } else {
                rawResId = R.raw.wom_unlockcar_at_14_18;
            }
        } else if (18 <= hourOfDay && hourOfDay < 23) {
            if ("男".equals(GlobalState.sex)) {
                rawResId = R.raw.ms_unlockcar_at_18_23;
            } else {
                rawResId = R.raw.wom_unlockcar_at_18_23;
            }
        }
        AssetFileDescriptor assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(rawResId);

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setVolume(VOLUME, VOLUME);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            mediaPlayer = null;
        }
    }

    /**
     * Chooses by gender only, with no hour band; the release, prepare and start steps match the
     * other play methods.
     */
    public void playTempLock() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        AssetFileDescriptor assetFileDescriptor;
        // Any value other than 男, null included, selects the second recording.
        if ("男".equals(GlobalState.sex)) {
            assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(R.raw.ms_templockcar);
        } else {
            assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(R.raw.wom_templockcar);
        }

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setVolume(VOLUME, VOLUME);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            mediaPlayer = null;
        }
    }

    /**
     * Mirrors playTempLock with the temporary-unlock recordings, chosen by gender alone.
     */
    public void playTempUnlock() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        AssetFileDescriptor assetFileDescriptor;
        if ("男".equals(GlobalState.sex)) {
            assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(R.raw.ms_tempunlockcar);
        } else {
            assetFileDescriptor = FlashBikeApplication.getInstance().getResources().openRawResourceFd(R.raw.wom_tempunlockcar);
        }

        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // The volume is set before prepareAsync, so playback starts at half gain.
            mediaPlayer.setVolume(VOLUME, VOLUME);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            mediaPlayer = null;
        }
    }
}
