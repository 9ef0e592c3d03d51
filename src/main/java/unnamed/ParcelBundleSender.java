/*
 * Serves two roles, depending on which constructor built it. Built with a CounterTarget,
 * applyCounters adds baseTimeUs and flags to running totals kept per key in a CounterState. Built
 * with a PacketTarget, accept maps a PacketEvent's items to Bundles and marshals them with the
 * event time into Parcel bytes. It then writes those bytes to the target's buffer and sends them
 * as one sample with a computed time. Each method casts target to its own type, so calling the
 * other one throws ClassCastException.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;

public final class ParcelBundleSender implements CounterUpdater, Acceptor {
    public final Object target;

    public final long baseTimeUs;

    public final int flags;

    public ParcelBundleSender(PacketTarget target, long baseTimeUs, int flags) {
        this.target = target;
        this.baseTimeUs = baseTimeUs;
        this.flags = flags;
    }

    /**
     * The fourth argument is never stored.
     */
    public ParcelBundleSender(CounterTarget target, int flags, long baseTimeUs, long unused) {
        this.target = target;
        this.flags = flags;
        this.baseTimeUs = baseTimeUs;
    }

    @Override
    public void applyCounters(Object delta) {
        CounterTarget target = (CounterTarget) this.target;
        CounterState state = (CounterState) delta;
        HashMap baseByCounter = state.flagsByKey;
        HashMap totalByCounter = state.timesByKey;
        CounterKey key = target.key;
        // A target without a key leaves the state unchanged.
        if (key != null) {
            String resolvedKey = state.keyResolver.resolve(target.trackId, key);
            Long previous = (Long) totalByCounter.get(resolvedKey);
            // A missing entry counts as zero, so the first update for a key stores baseTimeUs and
            // flags unchanged.
            long previousValue = previous == null ? 0L : previous.longValue();
            Long baseValue = (Long) baseByCounter.get(resolvedKey);
            long baseCount = baseValue == null ? 0L : baseValue.longValue();
            totalByCounter.put(resolvedKey, Long.valueOf(previousValue + this.baseTimeUs));
            baseByCounter.put(resolvedKey, Long.valueOf(baseCount + this.flags));
        }
    }

    @Override
    public void accept(Object value) {
        PacketTarget target = (PacketTarget) this.target;
        PacketEvent event = (PacketEvent) value;
        CommonUtils.checkNotNull(target.dimensions);
        ParcelList parcels = event.items;
        long eventTimeMs = event.timestampUs;
        BundleMapper mapper = new BundleMapper(17);
        ArrayList bundles = new ArrayList(parcels.size());
        int index = 0;
        int limit = parcels.size();
        while (index < limit) {
            Object bundle = parcels.get(index);
            ++index;
            bundles.add((Bundle) mapper.apply(bundle));
        }
        Bundle payload = new Bundle();
        // The bundles go under key c and the event time under d.
        payload.putParcelableArrayList("c", bundles);
        payload.putLong("d", eventTimeMs);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(payload);
        byte[] data = parcel.marshall();
        // The parcel is recycled only after marshall has copied its bytes into data.
        parcel.recycle();
        PacketBuffer buffer = target.buffer;
        buffer.write(data, data.length);
        // The buffer is filled first, and the sender then takes data.length bytes from it.
        target.sender.writeBuffer(buffer, data.length, 0);
        long ptsUs = event.ptsUs;
        TrackFormat dimensions = target.dimensions;
        long windowEndUs = this.baseTimeUs;

        // without a timestamp the base time is used as is
        if (ptsUs == -9223372036854775807L) {
            // An event with no pts is accepted only when the format has no offset set, that is
            // when offsetUs is Long.MAX_VALUE.
            CommonUtils.checkArgument(dimensions.offsetUs == Long.MAX_VALUE);
        } else {
            long offsetUs = dimensions.offsetUs;
            // With no offset, the pts is added to baseTimeUs, so a base of 1,000,000 and a pts of
            // 500 give 1,000,500. With an offset, pts plus offset replaces the base entirely.
            if (offsetUs == Long.MAX_VALUE) {
                windowEndUs += ptsUs;
            } else {
                windowEndUs = ptsUs + offsetUs;
            }
        }

        // Bit 1 is ORed into the stored flags for every sample sent.
        target.sender.sendSample(windowEndUs, this.flags | 1, data.length, 0, null);
    }
}
