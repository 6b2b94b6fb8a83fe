/**
 * Animates a row of projectiles held in parallel static arrays indexed 0 to count-1. spawn sets
 * start x, y, target x and speed for one side and sets running, and move is then called repeatedly
 * to advance each item and clamp it at its target. Left-moving items bounce at their target and
 * then creep right to just past the side strip. running is cleared only when the last index stops
 * while moving right.
 */
public final class Projectiles {
    static int[] xs;
    static int[] ys;
    static int[] targetXs;
    /**
     * Signed horizontal step: move multiplies it by 5 on each call, and 0 means stopped.
     */
    static int[] speeds;
    static boolean running;
    static int count = 0;
    static int[] slots = new int[5];

    /**
     * Lays out count projectiles for side n: -1 starts at the right edge heading left, 1 starts
     * just right of the side strip heading right. Other values only set running.
     */
    public static void spawn(int n) {
        running = true;
        switch (n) {
            case -1: {
                try {
                    for (int i = 0; i < count; ++i) {
                        if (Level.leftLevel == 1) {
                            // Stacks items upward from the bottom with index 0 highest; with count
                            // 3 and the final branch, y is H-120, H-85 and H-50.
                            Projectiles.ys[i] = Display.screenHeight - 60 - (count - i) * 45;
                        }
                        else if (BikeSelectScreen.nextState == 9) {
                            Projectiles.ys[i] = Display.screenHeight - 20 - (count - i) * 30;
                        }
                        else {
                            Projectiles.ys[i] = Display.screenHeight - 15 - (count - i) * 35;
                        }
                        Projectiles.xs[i] = Display.screenWidth - Display.sideImage.getWidth();
                        Projectiles.targetXs[i] = Display.sideImage.getWidth();
                        // Earlier indices move faster: a count of 3 gives speeds of -13, -12 and
                        // -11.
                        Projectiles.speeds[i] = -10 + n * (count - i);
                    }
                    return;
                }
                catch (Exception ex) {
                    System.out.println("2");
                    return;
                }
            }
            case 1: {
                try {
                    for (int i = 0; i < count; ++i) {
                        if (Level.rightLevel == 1) {
                            Projectiles.ys[i] = Display.screenHeight - 60 - (count - i) * 45;
                        }
                        else if (BikeSelectScreen.currentState == 9) {
                            Projectiles.ys[i] = Display.screenHeight - 20 - (count - i) * 30;
                        }
                        else {
                            Projectiles.ys[i] = Display.screenHeight - 15 - (count - i) * 35;
                        }
                        Projectiles.xs[i] = Display.sideImage.getWidth() + 20;
                        Projectiles.targetXs[i] = Display.screenWidth - Display.sideImage.getWidth();
                        // Mirrors the other side: a count of 3 gives speeds of 13, 12 and 11.
                        Projectiles.speeds[i] = 10 + n * (count - i);
                    }
                }
                catch (Exception ex2) {
                    System.out.println("1");
                }
            }
        }
    }
    
    public static void move() {
        for (int i = 0; i < count; ++i) {
            Projectiles.xs[i] += Projectiles.speeds[i] * 5;
            if (Projectiles.speeds[i] > 0) {
                if (Projectiles.xs[i] > Projectiles.targetXs[i]) {
                    Projectiles.xs[i] = Projectiles.targetXs[i];
                    Projectiles.speeds[i] = 0;
                    // Only the last index clears running, so with a count of 0 running stays true.
                    if (i == count - 1) {
                        Projectiles.running = false;
                    }
                }
            }
            else if (Projectiles.xs[i] < Projectiles.targetXs[i]) {
                Projectiles.xs[i] = Projectiles.targetXs[i];
                Projectiles.speeds[i] = 1;
                Projectiles.targetXs[i] = Display.sideImage.getWidth() + 20;
            }
        }
    }
}
