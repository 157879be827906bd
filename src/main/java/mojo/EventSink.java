/*
 * Base sink: notify ignores events, and without leaves the sink unchanged.
 */
package mojo;

public class EventSink {

	public void notify(int code, Object source, Object data) {
	}

  EventSink without(EventSink sink) {
    return this;
  }
}
