/*
 * Wraps one lazily created MediaPlayer, set up for music playback, and forwards its lifecycle to a
 * PlaybackListener. The player registers this object as its prepared and completion listener.
 * Playback therefore starts inside onPrepared, and the listener hears onStart only after start().
 * The listener may be null or replaced at any time.
 */
package app.h5.plugin;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    public PlaybackListener listener;

    /**
     * Built on the first getPlayer call; later calls reuse the same player.
     */
    public final Lazy<MediaPlayer> playerLazy = LazyKt.lazy(new Function0<MediaPlayer>() {
        @Override
        public MediaPlayer invoke() {
            final MediaPlayer player = new MediaPlayer();
            final AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();

            player.setAudioAttributes(attrs);
            player.setOnPreparedListener(AudioPlayer.this);
            player.setOnCompletionListener(AudioPlayer.this);
            return player;
        }
    });

    public final MediaPlayer getPlayer() {
        return playerLazy.getValue();
    }

    @Override public void onCompletion(MediaPlayer mediaPlayer) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (listener != null) {
            listener.onStart();
        }
    }
}
