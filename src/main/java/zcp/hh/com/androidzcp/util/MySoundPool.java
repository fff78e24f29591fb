/*
 * Wraps one shared SoundPool that plays two short cue sounds, one when a student is added and one
 * at start, on the music stream with a single stream at a time.
 */
package zcp.hh.com.androidzcp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import zcp.hh.com.androidzcp.R;

public class MySoundPool extends SoundPool {

    public MySoundPool(int maxStreams, int streamType, int srcQuality, Context context) {
        super(maxStreams, streamType, srcQuality);
        map = new SparseIntArray();
    }

    private static MySoundPool soundPool;
    private static SparseIntArray map;
    private static final int PUSH_CARD = 1;
    private static final int START = 2;
    private static final int JP = 3;

    /**
     * The first call creates the pool; while the id map is empty the two raw sounds are loaded and
     * their sound ids stored, so later calls reuse them and the context only matters for that
     * loading.
     */
    public static MySoundPool getIntence(Context context) {
        if (soundPool == null) {
            soundPool = new MySoundPool(1,AudioManager.STREAM_MUSIC,0,context);
        }
        if (map.size() == 0) {
            map.put(PUSH_CARD, soundPool.load(context, R.raw.di, 1));
            map.put(START, soundPool.load(context, R.raw.cp, 1));

        }
        return soundPool;
    }

    public void playOnAddStudent() {
        soundPool.play(map.get(PUSH_CARD), 1, 1, 0, 0, 1);
    }

    public void playOnStart() {
        soundPool.play(map.get(START), 1, 1, 0, 0, 1);
    }

}
