/*
 * Shared constants for a semaphore: four named marker tokens and two integers, a spin-cycle limit
 * and a segment size, each read by SystemProps.getInt under its system property name.
 */
package unnamed;

public abstract class SemaphoreConstants {

    public static final int maxSpinCycles = SystemProps.getInt(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");

    public static final NamedToken PERMIT = new NamedToken("PERMIT", 7);

    public static final NamedToken TAKEN = new NamedToken("TAKEN", 7);
    public static final NamedToken BROKEN = new NamedToken("BROKEN", 7);
    public static final NamedToken CANCELLED = new NamedToken("CANCELLED", 7);
    public static final int segmentSize = SystemProps.getInt(16, 12, "kotlinx.coroutines.semaphore.segmentSize");

}
