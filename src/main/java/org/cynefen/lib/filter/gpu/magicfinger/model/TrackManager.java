/*
 * Keeps a process-wide record of particle tracks and sorts them into per-label queues of
 * ParticleFilter objects. startSession validates a track, appends it to history, finds or creates
 * the TrackGroup for the base bean's label, and offers the track to that group's newest filter.
 * getValidTracks later filters history again through isValid.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.ParticleFilter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class TrackManager {

    /**
     * Holder-class idiom: INSTANCE is built when InstanceHolder is first used, and class
     * initialization makes it a single instance.
     */
    public static final class InstanceHolder {
        public static final TrackManager INSTANCE = new TrackManager();
    }

    public ArrayDeque<ParticleTrack> history = new ArrayDeque<>();
    private ConcurrentHashMap<String, TrackGroup> groupsByKey = new ConcurrentHashMap<>();
    private boolean enabled = true;

    private TrackManager() {
    }

    /**
     * Only a track that passes isValid is recorded. If the group has no filter, or its last
     * filter's addTrack returns false, a new ParticleFilter is built from the base bean, given the
     * track, appended and returned. When the last filter accepts the track, the method returns
     * null.
     */
    public final ParticleFilter startSession(Context context, ParticleTrack track) {
        if (track.isValid(track)) {
            String key = track.baseBean.label;
            history.addLast(track);
            TrackGroup trackGroup = groupsByKey.get(key);
            if (trackGroup == null) {
                groupsByKey.put(key, trackGroup = new TrackGroup());
            }
            if (track.isValid(track)) {
                ParticleFilter particleFilter = null;
                ParticleFilter tempFilter = trackGroup.trackSessions.peekLast();
                added:
                {
                    if (tempFilter != null && !tempFilter.addTrack(track)) {
                        break added;
                    }
                    particleFilter = tempFilter;
                }
                if (particleFilter == null) {
                    (particleFilter = new ParticleFilter(context, track.baseBean)).addTrack(track);
                    trackGroup.trackSessions.add(particleFilter);
                    return particleFilter;
                }
            }
        }

        return null;
    }

    public final ArrayList<ParticleTrack> getValidTracks() {
        Iterator<ParticleTrack> iterator = history.iterator();
        ArrayList<ParticleTrack> validTracks = new ArrayList<>();
        while (iterator.hasNext()) {
            ParticleTrack next = iterator.next();
            if (next.isValid(next)) {
                validTracks.add(next);
            }
        }
        return validTracks;
    }
}
