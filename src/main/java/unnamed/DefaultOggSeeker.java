/*
 * Finds byte positions in an Ogg stream for a seek target by reading page headers, and measures
 * the stream's total granule count when it is not given. read is a state machine driven by
 * repeated calls: a call returns a byte position the caller must move the input to before calling
 * again, -1 when there is nothing to do, or -(lowGranule + 2) once a seek ends. State 0 measures
 * the stream, 2 narrows a byte range by interpolation, 3 steps page by page and 4 is idle. seek
 * resets the bounds and enters state 2, and getSeekMap gives a mapping once duration is known.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public final class DefaultOggSeeker implements PageSeeker {
  public long firstPagePosition;
  public long targetGranule;
  public long lowPosition;
  public long highPosition;
  public long lowGranule;
  public long highGranule;
  public final SourceReader source;
  public final long start;
  public final long end;
  public int state;
  public long duration;
  public final PageHeader pageHeader;

  /**
   * When the payload length equals the whole byte range, or knownDuration is set, the given
   * granule count becomes the duration and read skips the measuring pass.
   */
  public DefaultOggSeeker(SourceReader source, long start, long end, long payloadLength, long granuleCount, boolean knownDuration) {
     CommonUtils.checkArgument(start >= 0L && end > start);
     this.source = source;
     this.start = start;
     this.end = end;
     if (payloadLength != end - start && !knownDuration) {
        this.state = 0;
     } else {
        this.duration = granuleCount;
        this.state = 4;
     }

     this.pageHeader = new PageHeader();
  }

  @Override
  public final SeekMapping getSeekMap() {
     // A zero duration, as before measuring, yields no seek map.
     if (this.duration != 0L) {
        return new OggSeekMapping(this);
     }
     return null;
  }

  @Override
  public final long read(InputReader input) throws IOException {
     PageHeader header = this.pageHeader;
     switch (this.state) {
     case 0: {
        // Remembers where the first page begins so the measuring pass can send the caller back
        // there.
        long position = this.firstPagePosition = input.getPosition();
        this.state = 1;
        // If a point a fixed 65307 bytes before the end is still ahead, the caller jumps there
        // first and the scan runs on the next call in state 1; otherwise the scan starts from
        // here.
        long lastPageSearchPosition = this.end - 65307L;
        if (lastPageSearchPosition > position) {
           return lastPageSearchPosition;
        }
        break;
     }
     case 1:
        break;
     case 2: {
        long nextPosition;
        // Equal bounds mean the range is used up, so state 3 finishes page by page.
        if (this.lowPosition == this.highPosition) {
           nextPosition = -1L;
        } else {
           long position = input.getPosition();
           // The page search stops at highPosition; with no page found, the search restarts from
           // lowPosition, and failing while already there means the range holds no page.
           if (!header.skipToPage(input, this.highPosition)) {
              nextPosition = this.lowPosition;
              if (nextPosition == position) {
                 throw new IOException("No ogg page can be found.");
              }
           } else {
              header.readPageHeader(input, false);
              input.resetPeekPosition();
              long granulePosition = header.granulePosition;
              long granuleDistance = this.targetGranule - granulePosition;
              int pageSize = header.headerSize + header.payloadSize;
              // A page at most 72000 granules before the target is close enough to finish by
              // stepping forward.
              if (0L <= granuleDistance && granuleDistance < 72000L) {
                 nextPosition = -1L;
              } else {
                 // A page past the target moves the upper bound to where this step began;
                 // otherwise the lower bound moves just past this page.
                 if (granuleDistance < 0L) {
                    this.highPosition = position;
                    this.highGranule = granulePosition;
                 } else {
                    this.lowPosition = input.getPosition() + pageSize;
                    this.lowGranule = header.granulePosition;
                 }

                 nextPosition = this.lowPosition;
                 // With under 100000 bytes left, the bounds collapse onto lowPosition so the next
                 // call ends the bisection and stepping takes over.
                 if (this.highPosition - nextPosition < 100000L) {
                    this.highPosition = nextPosition;
                 } else {
                    // Interpolates between the bounds from a base one page back (two when the page
                    // is at or past the target), clamped to [low, high - 1]; for example, a
                    // 1000000-byte range over 500000 granules with distance 50000 lands 100000
                    // bytes past the base.
                    long pageOffset = pageSize * (granuleDistance <= 0L ? 2L : 1L);
                    long estimateBase = input.getPosition() - pageOffset;
                    nextPosition = MathUtils.constrainValue((this.highPosition - this.lowPosition) * granuleDistance / (this.highGranule - this.lowGranule) + estimateBase, this.lowPosition, this.highPosition - 1L);
                 }
              }
           }
        }

        if (nextPosition != -1L) {
           return nextPosition;
        }

        this.state = 3;
     }
     // fall through
     case 3:
        // Skip pages until one passes the target granule
        while (true) {
           header.skipToPage(input, -1L);
           header.readPageHeader(input, false);
           if (header.granulePosition > this.targetGranule) {
              input.resetPeekPosition();
              this.state = 4;
              // Returns the granule of the last page before the target as a negative value, offset
              // by 2 to keep it apart from -1 for non-negative granules; the input is left at the
              // start of the page that passed it.
              return -(this.lowGranule + 2L);
           }

           input.skipFully(header.headerSize + header.payloadSize);
           this.lowPosition = input.getPosition();
           this.lowGranule = header.granulePosition;
        }
     case 4:
        return -1L;
     default:
        Checks.fail();
        return 0L;
     }

     // Read through to the last page to find the total granule count
     header.type = 0;
     header.granulePosition = 0L;
     header.segmentCount = 0;
     header.headerSize = 0;
     header.payloadSize = 0;
     // The fields are cleared above so the end-of-stream test below sees only pages read in this
     // pass; finding no page at all is an EOFException.
     if (!header.skipToPage(input, -1L)) {
        throw new EOFException();
     }

     header.readPageHeader(input, false);
     input.skipFully(header.headerSize + header.payloadSize);

     long granule = header.granulePosition;
     // Stops on the end-of-stream flag tested by type & 4, at the byte limit, when no further page
     // or header can be read, or when a page is cut short; the granule of the last fully skipped
     // page becomes the duration.
     while ((header.type & 4) != 4 && header.skipToPage(input, -1L) && input.getPosition() < this.end && header.readPageHeader(input, true)) {
        int pageSize = header.headerSize + header.payloadSize;
        try {
           input.skipFully(pageSize);
        } catch (EOFException e) {
           break;
        }
        granule = header.granulePosition;
     }

     this.duration = granule;
     this.state = 4;
     // Sends the caller back to the first page so normal reading resumes.
     return this.firstPagePosition;
  }

  @Override
  public final void seek(long granule) {
     // Clamps the target into [0, duration - 1] and spans the whole byte range with granules 0 to
     // duration; later read calls do the search.
     this.targetGranule = MathUtils.constrainValue(granule, 0L, this.duration - 1L);
     this.state = 2;
     this.lowPosition = this.start;
     this.highPosition = this.end;
     this.lowGranule = 0L;
     this.highGranule = this.duration;
  }
}
