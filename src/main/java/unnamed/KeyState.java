package unnamed;

public final class KeyState {
    // Raised by GameCanvas.keyPressed when soft-key slot 1 holds Menu (137); GameState.tick takes it.
    public static boolean rightSoftPressed = false;
}
