/*
 * Plays short bundled sound effects through a single shared SoundPool. getSoundPool builds the
 * pool once with one stream, loads five raw resources and records their sample IDs in a map under
 * keys 1 to 5. Each play method submits its play call to the shared thread pool, so callers never
 * wait on it. The play methods use the static pool and map, so getSoundPool must run before any of
 * them.
 */
package zcp.hh.com.androidzcp.util;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseIntArray;

import zcp.hh.com.androidzcp.MyApplication;
import zcp.hh.com.androidzcp.R;

public final class SoundManager extends SoundPool {
    private static SoundManager soundPool = null;
    private static SparseIntArray map;


    public SoundManager(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }


    public static SoundManager getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundManager(1, AudioManager.STREAM_MUSIC, 0);
            map = new SparseIntArray();
            // The map holds the results of load(), which are the sample IDs that play() needs.
            // Loading is asynchronous, so a very early play may find its sample not yet ready.
            map.put(1, soundPool.load(MyApplication.getContext(), R.raw.di, 1));
            map.put(2, soundPool.load(MyApplication.getContext(), R.raw.cp, 1));
            map.put(3, soundPool.load(MyApplication.getContext(), R.raw.stand, 1));
            map.put(4, soundPool.load(MyApplication.getContext(), R.raw.lyb, 1));
            map.put(5, soundPool.load(MyApplication.getContext(), R.raw.delay6, 1));
        }
        return soundPool;
    }

    public void pushCard() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Plays at full volume on both channels, with priority 0, no looping and normal
                // rate.
                soundPool.play(map.get(1), 1, 1, 0, 0, 1);
            }
        });
    }

    public void playStart() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                SystemClock.elapsedRealtime();
                soundPool.play(map.get(2), 1, 1, 0, 0, 1);
            }
        });
    }

    public void playStart(final int id) {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Plays the sample stored under key id, and is the only way to reach key 5. For an
                // unknown key, the default 2 is passed to play as the sample ID itself, not looked
                // up as key 2.
                soundPool.play(map.get(id, 2), 1, 1, 0, 0, 1);
            }
        });

    }

    public void playStand() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                soundPool.play(map.get(3), 1, 1, 0, 0, 1);
            }
        });
    }

    public void playLyb() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                soundPool.play(map.get(4), 1, 1, 0, 0, 1);
            }
        });
    }

}
