/**
 * Events 0, 2 and 4 of a world: a race against three riders over Display.lapCount laps, won in
 * first place. It also ends the race for the other events, which extend it with their own rule:
 * ride() runs on every race frame before the finish and may end the race early when a target is
 * missed; won() decides at the finish. The results come ROLL_ON ms of race time after the player
 * crosses the line. A win stores the event's score (best kept) and RaceScreen's state 4 and 7
 * award it; every change of the progress is saved.
 */
public class LevelScene extends RaceScreen {
    /** Race time the riders roll on after the player's finish before the results. */
    static final int ROLL_ON = 2000;
    /** The race clock (gameTime) on the last frame before the player's finish. */
    private int finishedAt;

    public LevelScene(int riderCount) {
        super(riderCount);
    }

    public void update() {
        int world = Display.world;
        int stars = Display.levelStars[world];
        int level = Display.unlockedLevel;
        boolean all = Display.allUnlocked;
        int total = Records.scores[19 + world];
        super.update();
        if (state == 0) {
            // the jump points collected by paint
            pointsB = bonus;
            if (player.finishTime <= 0) {
                finishedAt = gameTime;
                ride();
            } else if (gameTime - finishedAt >= ROLL_ON) {
                end(won());
            }
        }
        if (stars != Display.levelStars[world] || level != Display.unlockedLevel || all != Display.allUnlocked
                || total != Records.scores[19 + world]) {
            Display.settings.save();
        }
    }

    /** A restart clears the jump points too. */
    public void resetRace() {
        super.resetRace();
        bonus = 0;
    }

    /** Every race frame before the finish; a race has no target to miss. */
    void ride() {
    }

    /** At the finish: first place wins. */
    boolean won() {
        return player.place == 1;
    }

    /** Ends the race: the results of state 4; a career win stores the event's best score. */
    void end(boolean won) {
        state = 4;
        playerWon = won;
        if (won && !Display.quickRace) {
            int slot = 6 * Display.world + Display.event + 1;
            int score = pointsA + pointsB + Display.bonusTable[Display.event];
            if (score > Records.scores[slot]) {
                Records.scores[slot] = score;
                Display.settings.save();
            }
        }
    }
}
