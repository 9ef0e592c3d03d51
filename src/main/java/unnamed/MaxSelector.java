/*
 * Finds the highest score among the pg1 entries of source.h and returns it as a float, or 0 when
 * the list is empty. Mode 0 scores each entry by a.b() and any other mode by a.p.c(); both
 * branches scan the list the same way.
 */
package unnamed;

import java.util.ArrayList;

public final class MaxSelector implements fg0 {

    public final u3 source;

    public final int mode;

    public MaxSelector(u3 source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object b() {
        switch (mode) {
            case 0:
            {
                u3 source = this.source;
                // Returned unchanged when the list is empty, so an empty source yields 0.0F.
                float score = 0.0F;

                ArrayList candidates = (ArrayList) source.h;
                Object best = null;

                if (!candidates.isEmpty()) {
                    best = candidates.get(0);
                    score = ((pg1) best).a.b();
                    int last = candidates.size() - 1;

                    if (1 <= last) {
                        int index = 1;

                        while (true) {
                            Object candidate = candidates.get(index);
                            float candidateScore = ((pg1) candidate).a.b();

                            // Strict less-than keeps the first of equal scores: for [2, 5, 5, 3],
                            // index 1 wins with 5. Float.compare ranks NaN above every number, so
                            // a NaN score is kept once reached, and -0.0 ranks below 0.0.
                            if (Float.compare(score, candidateScore) < 0) {
                                best = candidate;

                                score = candidateScore;
                            }

                            if (index != last) {
                                ++index;
                            } else {
                                break;
                            }
                        }
                    }
                }

                pg1 candidate = (pg1) best;
                // The winner's score is read again through a.b() instead of reusing score, so if
                // it changed between the two calls, the later value is returned.
                return candidate != null ? candidate.a.b() : score;
            }

            default:
            {
                u3 source = this.source;
                float score = 0.0F;

                ArrayList candidates = (ArrayList) source.h;
                Object best = null;

                if (!candidates.isEmpty()) {
                    best = candidates.get(0);
                    score = ((pg1) best).a.p.c();
                    int last = candidates.size() - 1;

                    if (1 <= last) {
                        int index = 1;

                        while (true) {
                            Object candidate = candidates.get(index);
                            float candidateScore = ((pg1) candidate).a.p.c();

                            // Same selection rule as mode 0, applied to a.p.c().
                            if (Float.compare(score, candidateScore) < 0) {
                                best = candidate;

                                score = candidateScore;
                            }

                            if (index != last) {
                                ++index;
                            } else {
                                break;
                            }
                        }
                    }
                }

                pg1 candidate = (pg1) best;
                return candidate != null ? candidate.a.p.c() : score;
            }
        }
    }
}
