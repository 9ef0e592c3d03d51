/*
 * Immutable value for one selection anchor: a direction, a character offset and the id of the
 * selectable it belongs to. Equality compares all three fields, and hashCode mixes the same three,
 * so equal anchors give equal hashes.
 */
package unnamed;

public final class AnchorInfo {
    public final Direction direction;

    public final int offset;

    public final long selectableId;

    public AnchorInfo(Direction direction, int offset, long selectableId) {
        this.direction = direction;
        this.offset = offset;
        this.selectableId = selectableId;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof AnchorInfo)) {
            return false;
        } else {
            AnchorInfo anchorInfo = (AnchorInfo) object;
            if (this.direction != anchorInfo.direction) {
                return false;
            } else if (this.offset != anchorInfo.offset) {
                return false;
            } else {
                return this.selectableId == anchorInfo.selectableId;
            }
        }
    }

    @Override
    public final int hashCode() {
        // The direction's hash is multiplied by 31 and passed with the offset to
        // HashUtils.combine. The selectable id's Long hash is then added, so all three fields feed
        // the result.
        int itemId = this.direction.hashCode() * 31;
        return HashUtils.combine(this.offset, itemId, 31) + Long.hashCode(this.selectableId);
    }

    @Override
    public final String toString() {
        return "AnchorInfo(direction=" + this.direction + ", offset=" + this.offset + ", selectableId=" + this.selectableId + ")";
    }
}
