/*
 * Holds the queue of particle filters that TrackManager keeps for one label.
 */
package org.cynefen.lib.filter.gpu.magicfinger.model;

import org.cynefen.lib.filter.gpu.magicfinger.ParticleFilter;

import java.util.ArrayDeque;

public final class TrackGroup {

    ArrayDeque<ParticleFilter> trackSessions = new ArrayDeque<>();

}
