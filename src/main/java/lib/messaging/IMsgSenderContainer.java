package lib.messaging;

/**
 * Holds the one message sender of the process. ActivityLifecycleTracker asks it, when an activity
 * pauses, whether the sender is still working and stops it if so.
 */
public final class IMsgSenderContainer {
    private static final IMsgSenderContainer INSTANCE = new IMsgSenderContainer();

    private final MsgSender sender = new MsgSender();

    private IMsgSenderContainer() {
    }

    public static IMsgSenderContainer getInstance() {
        return INSTANCE;
    }

    public MsgSender getSender() {
        return sender;
    }
}
