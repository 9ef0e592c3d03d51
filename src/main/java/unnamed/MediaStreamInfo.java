/*
 * Value object for a media item holding a uri, an id, a stream list, attributes and a duration;
 * equals compares these field by field and hashCode combines them.
 */
package unnamed;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

public final class MediaStreamInfo {
    public final Uri uri;
    public final String id;
    public final List streams;
    public final xl0 attributes;
    public final long durationUs;

    static {
        ToStringHelper.keys(0, 1, 2, 3, 4);
        BundleKeys.field(5);
        BundleKeys.field(6);
        BundleKeys.field(7);
    }

    public MediaStreamInfo(Uri uri, String id, KioskHelpers type, List mediaStreams, xl0 attributes, long l) {
        this.uri = uri;
        // id passes through Validation.checkNonNull before it is stored, while equals and hashCode
        // still allow for a null id.
        this.id = Validation.checkNonNull(id);
        this.streams = mediaStreams;
        this.attributes = attributes;
        tl0 builder = xl0.builder();
        for (int i = 0; i < attributes.size(); i++) {
            builder.add(new Attribute());
        }
        builder.build();
        this.durationUs = l;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaStreamInfo)) {
            return false;
        }
        MediaStreamInfo mediaStreamInfo = (MediaStreamInfo) o;
        return this.uri.equals(mediaStreamInfo.uri) && Objects.equals(this.id, mediaStreamInfo.id) && Objects.equals(null, null) && this.streams.equals(mediaStreamInfo.streams) && this.attributes.equals(mediaStreamInfo.attributes) && this.durationUs == mediaStreamInfo.durationUs;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.uri.hashCode() * 31;
        String str = this.id;
        // 29791 is 31^3 and 961 is 31^2, so uri, id, streams, attributes and durationUs are folded
        // together with powers of 31, and the long sum is narrowed to int at the end.
        int i1 = (iHashCode + (str == null ? 0 : str.hashCode())) * 29791;
        int i2 = (this.streams.hashCode() + i1) * 961;
        return (int) ((this.attributes.hashCode() + i2) * 31 * 31L + this.durationUs);
    }
}
