/*
 * Base for nodes filled from a DataReader; load reads nothing here.
 */
package mojo;

public class Section extends NotifyingNode {
  public void load(DataReader in) {
  }
}
