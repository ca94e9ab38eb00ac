/*
 * Estimates frames per second from a ring buffer of the last windowLength call timestamps,
 * dividing the intervals they cover by their total time span.
 */
package galdeto.asmira.viewer.helpers;

public class WindowedFrameRateCounter {
    private long[] frameTimes;
    private long previousFrameTime = 0L;
    private int cursor = 0;
    private float lastFPS = 0f;

    public WindowedFrameRateCounter(int windowLength) {
        frameTimes = new long[windowLength];
    }

    public float framerateForNewFrame() {
        long curFrameTime = System.currentTimeMillis();
        frameTimes[cursor] = curFrameTime;
        cursor = (cursor + 1) % frameTimes.length;
        // After advancing, cursor points at the oldest stored time; zero means the ring is not
        // full yet.
        long previousTime = frameTimes[cursor];
        if (previousTime == 0) {
            // First loop with least frame times ... approximative
            lastFPS = previousFrameTime == 0 ? 0f : 1.f / ((curFrameTime - previousFrameTime) / 1000.f);
            previousFrameTime = curFrameTime;
        } else {
            float frameTimeSpan = (curFrameTime - previousTime) / 1000.f;
            // For example, with a window of 10, nine intervals over 0.3 s give 30 fps.
            lastFPS = (frameTimes.length - 1) / frameTimeSpan;
        }
        return lastFPS;
    }

    public float lastFramerateValue() {
        return lastFPS;
    }
}
