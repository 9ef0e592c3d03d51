/*
 * Computes a long from start and end elapsed-realtime milliseconds and a time source.
 */
package unnamed;

public interface TimeAdjuster {
    long adjust(long startElapsedRealtimeMs, long endElapsedRealtimeMs, TimeSource realtimeSupplier);
}
