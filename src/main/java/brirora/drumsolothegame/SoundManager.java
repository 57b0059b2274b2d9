package brirora.drumsolothegame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Efectos de sonido cortos mediante SoundPool.
 */
public class SoundManager {

    private final Context context;
    private final SoundPool soundPool;

    public SoundManager(Context context, int maxStreams) {
        this.context = context;
        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    }

    // Carga un sonido de res/raw y devuelve su identificador
    public int load(int rawId) {
        return soundPool.load(context, rawId, 1);
    }

    public void play(int soundId) {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void Destroy() {
        soundPool.release();
    }
}
