/*
 * Combines event sinks into an immutable binary tree: notify forwards to the first child and then
 * the second, and removal rebuilds only the branches that change. A null side in combine yields
 * the other sink, so a composite never holds null.
 */
package mojo;

final class CompositeEventSink extends EventSink {
  private final EventSink first;
  private final EventSink second;

  private CompositeEventSink(EventSink a, EventSink b) {
    first = a;
    second = b;
  }

  static EventSink combine(EventSink a, EventSink b) {
    return createComposite(a, b);
  }

  static EventSink remove(EventSink a, EventSink b) {
    return removeFrom(a, b);
  }

  private static EventSink createComposite(EventSink a, EventSink b) {
    return a == null ? b : b == null ? a : new CompositeEventSink(a, b);
  }

  private static EventSink removeFrom(EventSink a, EventSink b) {
    return a != null && a != b ? a.without(b) : null;
  }

  @Override
  public final void notify(int type, Object source, Object params) {
    first.notify(type, source, params);
    second.notify(type, source, params);
  }

  @Override
  final EventSink without(EventSink sink) {
    EventSink result;

    if (sink == first) {
      result = second;
    } else if (sink == second) {
      result = first;
    } else {
      EventSink rebuilt1 = removeFrom(first, sink);
      EventSink rebuilt2 = removeFrom(second, sink);
      // For example, removing B from ((A,B),C) yields (A,C), and a tree that does not change
      // returns itself.
      result = rebuilt1 == first && rebuilt2 == second ? this : createComposite(rebuilt1, rebuilt2);
    }

    return result;
  }
}
