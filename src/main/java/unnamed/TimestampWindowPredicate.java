package unnamed;

import java.util.function.Predicate;

/** Matches the recorded request times that fell out of the rate-limit window ending at now. */
public final class TimestampWindowPredicate implements Predicate<Long> {
    // A failed pairing try counts against its address for one minute.
    private static final long WINDOW_MS = 60_000L;

    public final long now;

    public TimestampWindowPredicate(long now) {
        this.now = now;
    }

    @Override
    public boolean test(Long time) {
        return now - time >= WINDOW_MS;
    }
}
