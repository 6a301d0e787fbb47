package talvalio.blower;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** SoundPool as a device runs it: each play starts a stream with its own id, and stop takes that id. */
@Implements(SoundPool.class)
public class Streams extends ShadowSoundPool {
    static int last = 100; // stream ids are kept apart from the pool's sample ids
    static final List<Integer> stopped = new ArrayList<>();

    @Implementation
    protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
        super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
        return ++last;
    }

    @Implementation
    protected void stop(int streamID) {
        stopped.add(streamID);
    }
}
