package lib.messaging;

/**
 * A sender works on its own thread; it is active while that thread runs, and stop() interrupts it.
 */
public final class MsgSender {
    private volatile Thread worker;

    public boolean isActive() {
        Thread current = worker;
        return current != null && current.isAlive();
    }

    public void stop() {
        Thread current = worker;
        worker = null;
        if (current != null) {
            current.interrupt();
        }
    }
}
