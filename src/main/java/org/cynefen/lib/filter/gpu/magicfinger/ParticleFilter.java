/*
 * Replays recorded finger tracks as GPU effects at a playback time. The constructor fixes the
 * source kind from the bean. A MagicRes gets a single textured quad. Any other non-null bean gets
 * a named particle renderer, and null gets nothing. createSystem builds the renderer lazily, and
 * applyEffect counts track points and then either places the quad at the latest point reached or
 * re-emits every reached point through emitParticles. addTrack accepts tracks until the
 * kind-specific limit is met.
 */
package org.cynefen.lib.filter.gpu.magicfinger;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicFilter;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.particle.BalloonParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.BubbleParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.FireParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.FlyHeartParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.HeartParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.JellyfishParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.LipsParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.LoveParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.NewYearParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.NoteParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.ParticleDrawable;
import org.cynefen.lib.filter.gpu.magicfinger.particle.BaseParticleRenderer;
import org.cynefen.lib.filter.gpu.magicfinger.particle.RoseParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.SnowParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.StarParticle;
import org.cynefen.lib.filter.gpu.magicfinger.particle.StardustParticle;

public final class ParticleFilter extends BaseGpuFilter {
    private MagicBean bean;
    private SourceType type;
    private ParticleDrawable system;
    /**
     * A copy-on-write list lets applyEffect iterate over a stable snapshot while addTrack appends to
     * the list at the same time.
     */
    private List<ParticleTrack> tracks = new CopyOnWriteArrayList<>();
    /**
     * Passed to updateDpScale only when the particle renderer is created, so it must be set before
     * the first createSystem or applyEffect to take effect.
     */
    public boolean loop = false;
    public int emitRate;
    /**
     * Reset at the start of every emitParticles call; it counts only the points emitted in the
     * current frame.
     */
    private int emittedCount = 0;
    private final boolean enabled = true;

    /**
     * PARTICLE replays every track point through a BaseParticleRenderer. MAGIC draws one textured
     * quad at the latest point of a single track. NONE draws nothing.
     */
    enum SourceType {
        PARTICLE, MAGIC, NONE
    }

    public ParticleFilter(Context context, MagicBean bean) {
        super(context);
        this.bean = bean;
        // The MagicRes test must come first, because a MagicRes is also non-null and would
        // otherwise be routed to PARTICLE; the kind never changes after construction.
        if (this.bean instanceof MagicRes) {
            type = SourceType.MAGIC;
        } else if (this.bean != null) {
            type = SourceType.PARTICLE;
        } else {
            type = SourceType.NONE;
        }
    }

    @Override
    public final void createSystem() {
        super.createSystem();
        // Keeps the first renderer built, while super.createSystem still runs on every call.
        if (system != null)
            return;
        // NONE, an unknown or empty magic name and a missing context all leave system null.
        // applyEffect then calls this method again on every frame.
        switch (type) {
            default:
            case NONE:
                system = null;
                break;
            case PARTICLE: {
                BaseParticleRenderer created = null;
                if (context != null && bean != null) {
                    String name = bean.getName();
                    if (name != null && name.length() != 0) {
                        // Names are matched exactly and case-sensitively; an unrecognised name
                        // falls to default and leaves created null without the log that an empty
                        // name gets.
                        switch (name) {
                            case "bubble":
                                created = new BubbleParticle(context, bean);
                                break;
                            case "love":
                                created = new LoveParticle(context, bean);
                                break;
                            case "note":
                                created = new NoteParticle(context, bean);
                                break;
                            case "snow":
                                created = new SnowParticle(context, bean);
                                break;
                            case "stardust":
                                created = new StardustParticle(context, bean);
                                break;
                            case "star":
                                created = new StarParticle(context, bean);
                                break;
                            case "jellyfish":
                                created = new JellyfishParticle(context, bean);
                                break;
                            case "fire":
                                created = new FireParticle(context, bean);
                                break;
                            case "balloon":
                                created = new BalloonParticle(context, bean);
                                break;
                            case "flyheart":
                                created = new FlyHeartParticle(context, bean);
                                break;
                            case "heart":
                                created = new HeartParticle(context, bean);
                                break;
                            case "lips":
                                created = new LipsParticle(context, bean);
                                break;
                            case "rose":
                                created = new RoseParticle(context, bean);
                                break;
                            case "newyear":
                                created = new NewYearParticle(context, bean);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Log.i("ParticleSystemFactory", "create: MagicBean's magicName is error");
                    }
                }
                system = created;
                // Only BaseParticleRenderer instances are created in this branch, which is what
                // makes the cast valid.
                if (system != null) {
                    ((BaseParticleRenderer) system).updateDpScale(loop, emitRate);
                }
                break;
            }
            case MAGIC:
                // The cast depends on the constructor having chosen MAGIC only for MagicRes beans.
                system = new MagicFilter(context, (MagicRes) bean);
                break;
        }
    }

    @Override
    protected final void applyEffect(float y) {
        if (system == null)
            createSystem();
        if (system == null)
            return;
        // A renderer whose program cannot be activated skips the whole frame.
        if (!system.useProgram())
            return;
        // Zero points, including every NONE case, ends the frame before any drawing.
        int count = countParticles();
        if (count <= 0)
            return;
        switch (type) {
            case MAGIC:
                if (tracks.size() == 0)
                    break;
                // Only the first track is used, and addTrack never stores a second one for MAGIC.
                ParticleTrack g = tracks.get(0);
                int last = count - 1;
                // A lifetime of -1 means no expiry; otherwise, for example, lifetime 2.0 and y 2.5
                // draw nothing.
                if (g.lifetime != -1 && g.lifetime < y) {
                    break;
                } else {
                    // Finds the last point whose time is not after y. With times 0, 0.5 and 1.0
                    // and y 0.7, the loop breaks at i 2, so last is 1. If the first point is
                    // already later than y, last becomes -1 and nothing is drawn; if no point is
                    // later, last stays count - 1.
                    for (int i = 0; i < count; i++) {
                        if (g.tracks.get(i).time > y) {
                            last = i - 1;
                            break;
                        }
                    }
                    if (last >= 0 && last < count) {
                        ParticleTrack.Track t2 = g.tracks.get(last);
                        system.emit(t2.startPoint.x, t2.startPoint.y, t2.endPoint.x, t2.endPoint.y, t2.time);
                        for (int i = 0; i < count; i++) {
                            Log.e("tag", g.tracks.get(i).toString());
                        }
                        Log.e("tag", "______ya" + g.tracks.get(last).time + "  ya_______" + t2.startPoint.x + "    " + t2.startPoint.y);
                        ((MagicFilter) system).renderFrame(g.scale, y);

                        // Quad corners around the anchor point, sized by the track and corrected for the output aspect ratio.
                        MagicFilter magic = (MagicFilter) system;
                        // Worked example: scale 0.5 with aspect 2.0 gives width 1.0 and height
                        // 0.5. A 1920x1080 output then divides width by about 1.78, giving about
                        // 0.56. With aspect 0.5 the height is 1.0 and the width is 0.5, and a
                        // 1080x1920 output multiplies height by 0.5625.
                        float size = g.scale;
                        // Casting outputWidth first makes this a float division rather than an
                        // integer one.
                        float ratio = (float) outputWidth / outputHeight;
                        float aspect = magic.magicRes.aspectRatio;
                        float height;
                        float width;
                        if (aspect < 1.0F) {
                            height = size * 2.0F;
                            width = aspect * height;
                        } else {
                            width = size * 2.0F;
                            height = width / aspect;
                        }
                        if (ratio > 1.0) {
                            width /= ratio;
                        } else {
                            height *= ratio;
                        }
                        // The anchor is read from the MagicFilter after emit, not taken from t2
                        // directly.
                        float cx = magic.touchX;
                        float cy = magic.touchY;
                        float halfWidth = width / 2.0F;
                        float halfHeight = height / 2.0F;
                        // Gravity names the side of the quad that sits on the anchor. Corners are
                        // listed as top-left, top-right, bottom-left and bottom-right x,y pairs
                        // with y growing upward, so BOTTOM_CENTER extends the quad upward from the
                        // anchor. Any unlisted name centres the quad on the anchor.
                        switch (magic.magicRes.gravity) {
                            case "BOTTOM_CENTER":
                                magic.textureCoordinates = new float[]{cx - halfWidth, cy + height, cx + halfWidth, cy + height, cx - halfWidth, cy, cx + halfWidth, cy};
                                break;
                            case "TOP_CENTER":
                                magic.textureCoordinates = new float[]{cx - halfWidth, cy, cx + halfWidth, cy, cx - halfWidth, cy - height, cx + halfWidth, cy - height};
                                break;
                            case "LEFT_CENTER":
                                magic.textureCoordinates = new float[]{cx, cy + halfHeight, cx + width, cy + halfHeight, cx, cy - halfHeight, cx + width, cy - halfHeight};
                                break;
                            case "LEFT_TOP":
                                magic.textureCoordinates = new float[]{cx, cy, cx + width, cy, cx, cy - height, cx + width, cy - height};
                                break;
                            case "LEFT_BOTTOM":
                                magic.textureCoordinates = new float[]{cx, cy + height, cx + width, cy + height, cx, cy, cx + width, cy};
                                break;
                            case "RIGHT_TOP":
                                magic.textureCoordinates = new float[]{cx - width, cy, cx, cy, cx - width, cy - height, cx, cy - height};
                                break;
                            case "RIGHT_CENTER":
                                magic.textureCoordinates = new float[]{cx - width, cy + halfHeight, cx, cy + halfHeight, cx - width, cy - halfHeight, cx, cy - halfHeight};
                                break;
                            case "RIGHT_BOTTOM":
                                magic.textureCoordinates = new float[]{cx - width, cy + height, cx, cy + height, cx - width, cy, cx, cy};
                                break;
                            case "CENTER":
                            default:
                                magic.textureCoordinates = new float[]{cx - halfWidth, cy + halfHeight, cx + halfWidth, cy + halfHeight, cx - halfWidth, cy - halfHeight, cx + halfWidth, cy - halfHeight};
                                break;
                        }

                        // Attributes are bound just before the draw and disabled right after, so
                        // the coordinates set above are the ones drawn.
                        system.bindAttributes();
                        system.draw();
                        system.disableAttributes();
                    }
                }
                break;
            case PARTICLE:
                emitParticles(count, y);
                break;
        }
        Log.e("TAG", "______" + y + "  _______");
    }

    /**
     * PARTICLE sums points over all tracks, while MAGIC counts only the first track. NONE returns
     * 0, which stops applyEffect early.
     */
    private int countParticles() {
        int result = 0;
        switch (type) {
            case PARTICLE:
                for (ParticleTrack item : tracks) {
                    result += item.getTrackCount();
                }
                break;
            case MAGIC:
                if (tracks.size() > 0)
                    result = tracks.get(0).getTrackCount();
                break;
        }
        return result;
    }

    /**
     * The renderer is reset and every point reached by time y is emitted again each frame, so the
     * whole history is rebuilt from scratch and moving y backward drops later points.
     */
    private void emitParticles(int count, float y) {
        emittedCount = 0;
        ((BaseParticleRenderer) system).reset();
        for (ParticleTrack g : tracks) {
            // Tracks with no points, or whose first point comes after y, are skipped whole.
            if (g.tracks.isEmpty() || g.tracks.get(0).time > y) {
                continue;
            }
            if (count > emittedCount) {
                for (ParticleTrack.Track t : g.tracks) {
                    // Points later than y are skipped, not used as a stopping point, so later
                    // points in the same track are still checked; only reaching count ends the
                    // scan.
                    if (emittedCount < count && t.time <= y) {
                        system.emit(t.startPoint.x, t.startPoint.y, t.endPoint.x, t.endPoint.y, t.time);
                        emittedCount++;
                    } else if (emittedCount >= count) {
                        break;
                    }
                }
            }
        }
        // Nothing is drawn when no point has been reached; setTime runs before binding so the
        // renderer animates relative to y.
        if (emittedCount > 0) {
            system.setTime(y);
            system.bindAttributes();
            system.draw();
            system.disableAttributes();
        }
    }

    /**
     * Returns whether the track was stored. NONE reports true without storing anything, and MAGIC
     * keeps only the first track.
     */
    public final boolean addTrack(@NonNull ParticleTrack track) {
        switch (type) {
            default:
                return true;
            case MAGIC:
                if (tracks.size() == 0) {
                    tracks.add(track);
                    return true;
                }
                return false;
            case PARTICLE:
                int capacity = 0;
                if (system != null) {
                    capacity = ((BaseParticleRenderer) system).getCapacity();
                }
                int count = countParticles();
                // The first track is always accepted. After that, a track is refused once the free
                // space is at most a third of the capacity, using integer division: with capacity
                // 300, a count of 200 leaves 100, which is not more than 100, so the track is
                // rejected, while a count of 199 is accepted. Because a whole track is added at
                // once, the count can then pass the capacity. With no renderer yet, capacity is 0,
                // so every track after the first with points is refused.
                if (tracks.size() != 0 && count != 0 && (capacity - count) <= capacity / 3) {
                    return false;
                }
                tracks.add(track);
                return true;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
