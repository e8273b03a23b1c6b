/*
 * Reports a double press when a second press comes within 300 time units after a pending first
 * one.
 */
package pl.elnelor.client.features.qol;

final class WaypointDoubleClick {
    private long previousPress;
    private boolean pending;

    boolean press(long now) {
        // A time earlier than the previous press fails this check and starts a new pair instead.
        if (pending && now >= previousPress && now - previousPress <= 300L) {
            reset();
            return true;
        }
        previousPress = now;
        pending = true;
        return false;
    }

    void reset() {
        pending = false;
    }
}
