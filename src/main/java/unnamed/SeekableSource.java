package unnamed;

/**
 * Extension of {@link ex} with a method that takes a position.
 */
public interface SeekableSource extends ex {
    /**
     * position is a long; its unit is not fixed by this interface.
     */
    void seekTo(long position);
}
