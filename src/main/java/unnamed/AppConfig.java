package unnamed;

public final class AppConfig {
    public static int defaultLevel = 1;
    public static boolean saveDisabled = false;
    public static boolean localizationEnabled = true;
    // The table's step clock: GameState paces its automatic steps on it.
    public static long lastTime;

    public static void prepareSession() {
        lastTime = System.currentTimeMillis();
    }
}
