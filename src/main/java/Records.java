/** Scores: [1..18] the events (6 per world, index 6 * world + event + 1), [19..21] world totals. */
public final class Records {
    public static int[] scores = new int[22];

    private Records() {
    }
}
