/*
 * Contract for a consumer of audio input that feeds buffers, writes samples, commits, flushes and
 * toggles readiness.
 */
package unnamed;

public interface AudioSink {
    void flush();

    void feed(InputBuffer inputBuffer) throws FeedException;

    void setReady(boolean z);

    void commit(long j, int i);

    void write(Sample sample, SampleInfo sampleInfo);
}
