/*
 * Base node that forwards events to a single EventSink field, which CompositeEventSink.combine may
 * turn into a combined sink when several listeners are added. Incoming notify calls go to onEvent,
 * which does nothing unless overridden. Also holds localization helpers that turn '|' in looked-up
 * strings into line breaks.
 */
package mojo;

public class NotifyingNode extends EventSink {

    private EventSink listener;

    /**
     * Replaces each entry in place and returns the same array.
     */
    public static String[] localizeAll(String[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = Platform.lookupString(array[i]).replace('|', '\n');
        }
        return array;
    }

    public static String localize(String name) {
        return Platform.lookupString(name).replace('|', '\n');
    }

    public NotifyingNode() {
    }

    /**
     * Does nothing when no listener is attached, so events fired before addListener are lost.
     */
    public void dispatchEvent(int type, Object data) {
        if (listener != null) {
            listener.notify(type, this, data);
        }
    }

    public void dispose() {
    }

    public void appendTo(CharBuilder cb) {
    }

    @Override
    public String toString() {
        // The result has the form: class name, '@', identity hash in hex, then the appendTo
        // output, all inside angle brackets.
        CharBuilder cb = new CharBuilder();
        cb.appendChar('<').appendObject(getClass().getName()).appendChar('@').
                appendObject(Integer.toHexString(Platform.identityHash(this)));
        appendTo(cb);
        cb.appendChar('>');
        return cb.toString();
    }

    public final void addListener(EventSink listener) {
        this.listener = CompositeEventSink.combine(this.listener, listener);
    }

    public final void removeListener(EventSink listener) {
        this.listener = CompositeEventSink.remove(this.listener, listener);
    }
    
    public final boolean hasListener() {
        return listener != null;
    }

    public final void clearListener() {
        listener = null;
    }

    public void run() {
    }

    /**
     * Events reach a node as notify and are handled in onEvent.
     */
    @Override
    public void notify(int type, Object source, Object data) {
        onEvent(type, source, data);
    }

    public void onEvent(int type, Object source, Object data) {
    }
}
