/*
 * Browser panel contract; cancel sends event 6 so listeners decide, and dismisses directly when
 * none is attached.
 */
package mojo;

public abstract class WebPanel extends NotifyingNode {
    public abstract void dismiss();

    public abstract void setStatus(String text);

    protected final void cancel() {
        if (hasListener()) {
            dispatchEvent(6, null);
        } else {
            dismiss();
        }
    }

    public abstract void loadUrl(String url);
}
