package mojo;

/**
 * Carries a DownloadTask result from the worker through Platform.addTask and then dispatches it on
 * the owner.
 */
final class StateNotifier extends NotifyingNode {
    private DownloadTask owner;
    private int event;

    StateNotifier(DownloadTask owner, int event) {
        this.event = event;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The stored event is dispatched as the event code unchanged. Any value other than 1, 2 or
        // 3 dispatches nothing.
        switch (event) {
            case 1:
                owner.dispatchEvent(1, null);
                break;
            case 2:
                owner.dispatchEvent(2, null);
                break;
            case 3:
                owner.dispatchEvent(3, null);
                break;
            default:
                break;
        }
    }
}
