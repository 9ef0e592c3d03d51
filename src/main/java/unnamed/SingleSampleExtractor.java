/*
 * Passes a whole input through as a single sample of one fixed MIME type on one track. a() sniffs
 * by comparing buffer.C() over the first signatureLength bytes with signature. k() creates the
 * track, publishes its format and a seek map, and enters the reading state. c() then copies up to
 * 1024 bytes per call. At end of input it commits everything read as one sample at time 0 and
 * moves to the ended state, after which c() returns -1.
 */
package unnamed;

public final class SingleSampleExtractor implements ca0 {
  public ea0 output;
  public xc2 trackOutput;
  public final int signature;
  public final int signatureLength;
  public final String mimeType;
  /**
   * 1 means reading and 2 means ended; any other value sends c() to cv0.q().
   */
  public int state;
  public int sampleSize;

  @Override
  public final void d(long position, long time) {
    // A seek to a nonzero position leaves an ended extractor ended. Position 0, or any seek while
    // reading, restarts the count at 0.
    if (position != 0L && state != 1) {
      return;
    }
    state = 1;
    sampleSize = 0;
  }

  @Override
  public final boolean a(da0 input) {
    int length = this.signatureLength;
    int expected = this.signature;
    // Sniffing requires both signature and signatureLength to be set, meaning neither is -1.
    pf.C(expected != -1 && length != -1);
    ah1 buffer = new ah1(length);
    byte[] data = buffer.a;
    ((ry) input).m(data, 0, length, false);
    return buffer.C() == expected;
  }

  @Override
  public final int c(da0 input, g9 position) {
    int state = this.state;
    if (state != 1) {
      if (state == 2) {
        return -1;
      }
      cv0.q();
      return 0;
    }
    xc2 track = this.trackOutput;
    // k() must run first, or trackOutput is null and getClass() throws here.
    track.getClass();
    int read = track.c(input, 1024, true);
    if (read == -1) {
      this.state = 2;
      // Commits one sample with time 0, flags 1, and a size equal to every byte counted since the
      // last reset.
      this.trackOutput.a(0L, 1, sampleSize, 0, null);
      sampleSize = 0;
      return 0;
    }
    sampleSize += read;
    return 0;
  }

  @Override
  public void release() {
  }

  @Override
  public final void k(ea0 output) {
    this.output = output;
    xc2 track = trackOutput = output.j(1024, 4);
    wf0 format = new wf0();
    String mimeType = this.mimeType;
    format.l = w61.m(mimeType);
    format.m = w61.m(mimeType);
    ab.q(format, track);
    this.output.b();
    this.output.n(new f12());
    state = 1;
  }

  public SingleSampleExtractor(int signature, int signatureLength, String mimeType) {
    this.signature = signature;
    this.signatureLength = signatureLength;
    this.mimeType = mimeType;
  }
}
