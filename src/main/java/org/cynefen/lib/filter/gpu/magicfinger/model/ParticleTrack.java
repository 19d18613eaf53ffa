/*
 * Models a particle track as a base MagicBean plus a list of straight segments (Track), each with
 * a start point, an end point and a time value, and moves the whole set across Parcels. isValid
 * decides whether an instance is usable (non-null, with a base bean and at least one segment), and
 * TrackManager checks it before grouping. copy and clone both go through deepCopy, which
 * duplicates the bean and every point so the copy can change without touching the source.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParticleTrack implements Parcelable, Cloneable {
    /**
     * Only gates the log lines in isValid and copy; the null-argument case in isValid logs
     * regardless.
     */
    private boolean debug = false;

    MagicBean baseBean;
    /**
     * Starts as a CopyOnWriteArrayList, which tolerates changes while being iterated; instances
     * rebuilt from a Parcel or made by deepCopy hold a plain ArrayList instead.
     */
    public List<Track> tracks = new CopyOnWriteArrayList<>();

    public float smoothness = .5f;

    public float scale;

    public float lifetime = -1f;

    public ParticleTrack() {
    }

    /**
     * Reads in the order writeToParcel writes: the debug byte, the bean, the segment list, then
     * smoothness, scale and lifetime.
     */
    protected ParticleTrack(Parcel in) {
        debug = in.readByte() != 0;
        baseBean = in.readParcelable(MagicBean.class.getClassLoader());
        tracks = in.createTypedArrayList(Track.CREATOR);
        smoothness = in.readFloat();
        scale = in.readFloat();
        lifetime = in.readFloat();
    }

    public static final Creator<ParticleTrack> CREATOR = new Creator<ParticleTrack>() {
        @Override
        public ParticleTrack createFromParcel(Parcel in) {
            return new ParticleTrack(in);
        }

        @Override
        public ParticleTrack[] newArray(int size) {
            return new ParticleTrack[size];
        }
    };

    public final int getTrackCount() {
        return tracks.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (debug ? 1 : 0));
        dest.writeParcelable(baseBean, flags);
        dest.writeTypedList(tracks);
        dest.writeFloat(smoothness);
        dest.writeFloat(scale);
        dest.writeFloat(lifetime);
    }

    /**
     * Static, so calls made through an instance, as TrackManager does, still check only the
     * argument. Returns false for null, for a missing base bean or for an empty segment list.
     */
    public static boolean isValid(ParticleTrack particleTrack) {
        if (particleTrack == null) {
            Log.i("ParticleTrack", "check: particleTrack is null");
            return false;
        }
        if (particleTrack.baseBean == null) {
            if (particleTrack.debug) {
                Log.i("ParticleTrack", "check: mBaseMagicBean is null");
            }
            return false;
        }

        if (particleTrack.tracks.size() <= 0) {
            if (particleTrack.debug) {
                Log.i("ParticleTrack", "check: mTracks size < 1");
            }
            return false;
        }
        return true;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * super.clone gives a shallow copy that would share the list and the bean, so both are
     * replaced: the bean through its own clone, and each segment by new PointF objects with the
     * same coordinates. Null segments are dropped, so the copy may have fewer entries; baseBean
     * and each segment's points must be non-null, or this throws NullPointerException.
     */
    private ParticleTrack deepCopy() throws CloneNotSupportedException {
        ParticleTrack track = (ParticleTrack) super.clone();
        track.baseBean = baseBean.copy();
        track.tracks = new ArrayList<>();
        for (Track track1 : tracks) {
            if (track1 != null) {
                track.tracks.add(new Track(new PointF(track1.startPoint.x, track1.startPoint.y)
                        , new PointF(track1.endPoint.x, track1.endPoint.y), track1.time));
            }
        }

        return track;
    }

    /**
     * Turns the checked CloneNotSupportedException into a null result, so callers must handle
     * null.
     */
    public final ParticleTrack copy() {
        try {
            return deepCopy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            if (debug) {
                Log.i("ParticleTrack", "copy: ParticleTrack clone is null");
            }

        }
        return null;
    }

    /**
     * One segment from startPoint to endPoint with its time value; the constructor stores the
     * given PointF objects by reference.
     */
    public static class Track implements Parcelable {
        public PointF startPoint;
        public PointF endPoint;
        public float time;

        public Track(PointF startPoint, PointF endPoint, float time) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.time = time;
        }

        /**
         * Reads start point, end point, then time, matching writeToParcel.
         */
        protected Track(Parcel in) {
            startPoint = in.readParcelable(PointF.class.getClassLoader());
            endPoint = in.readParcelable(PointF.class.getClassLoader());
            time = in.readFloat();
        }

        public static final Creator<Track> CREATOR = new Creator<Track>() {
            @Override
            public Track createFromParcel(Parcel in) {
                return new Track(in);
            }

            @Override
            public Track[] newArray(int size) {
                return new Track[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(startPoint, flags);
            dest.writeParcelable(endPoint, flags);
            dest.writeFloat(time);
        }

        @Override
        public String toString() {
            return "Track{" +
                    "mPoint=" + startPoint +
                    ", lastPoint=" + endPoint +
                    ", time=" + time +
                    '}';
        }
    }
}
