package net.brinevio.buka.game;

import mojo.FontRegistry;

/** A class for displaying a list of scores. */
public class ItemListScreen extends BaseScreen  {
	/** Game mode. */
	protected int mode; /** Time period. */
	protected int period; /** List rendering style. */
	/**
	 * Holds the entries and selection read by ListBuilder.buildRows.
	 */
	protected ListStyle style;
	private Container container; /** Event callback. */
	@Override public void onEvent(int type,Object source,Object data) {}
	 /** Sets up the list container. */
	@Override
	protected final void onAddLayout(Container content) 
	{
		 // container stays null until this runs; populate depends on it.
		 setBoundsWithMargin(content,8,percentOfWidth(5),100);
		 container=content;
	}
	/** Shows the given scores. */
	protected final void populate(ScoreEntry[] entries) 
	{
			// Needs showDefaultScreen to have created style and listBuilder; replaces all rows on
			// every call.
			style.entries = entries; // update style
			style.selectedMode = mode; // update scope
			style.selectedPeriod = period; // update scope
			container.removeAllChildren(); // clean up
			listBuilder.buildRows(container); // populate rows
			container.relayout(); // update the layout
	}
	/** Called by the parent screen when one of the
	 * helper objects triggers an event. Tries to
	 * dispatch a change of score type if possible.
	 * @param type event type.
	 * @param source object which sent the event.
	 * @param data selected value.
	 * @return true if the event has been consumed
	 * by the screen layout.
	 */
	protected final boolean handleListEvent(int type, Object source, Object data)
	{
		boolean consumed;
		// ListBuilder sends type 1 for a mode tab and type 2 for a period tab, each with the tab
		// id as an Integer.
		if(source==this.listBuilder)
		{
			switch(type)
			{
			case 1:
				setMode (((Integer) data).intValue());
				break;
			case 2:
				setPeriod(((Integer) data).intValue());
				break;
			}
			consumed=true;
		}
		else if(source==this.overlay)
		{
			hideOverlay();
			consumed=true;
		}
		else
		{
			consumed=false;
		}
		return consumed;
	}
	/** Mode setter.
	 * @param newMode New game mode.
	 */
  protected void setMode(int newMode)
  {
	  if(mode!=newMode)
	  {
	  	mode = newMode;
		playClickSound();
	 }
  }
/** Period setter.
 * @param newPeriod Time period.
 */
  protected void setPeriod(int newPeriod)
  {
	  if(period!=newPeriod)
	  {
		 period = newPeriod;
		playClickSound();
	 }
  }
  /** Used for building the interface. */
  private ListBuilder listBuilder;
  private TouchDelegateContainer list;
  /** Creates the user interface. */
  @Override
  protected final void showDefaultScreen()
  {
	  // initialize scope values
	  mode = 0;
	  period = defaultPeriod;
	  // build renderer
	  style = new ListStyle();
	  style.modeIds = modeIds;
	  style.modeNames = localizeAll(modeNames);
	  style.periodIds = periodIds;
	  style.periodNames = localizeAll(periodNames);
	  style.rowFont = FontRegistry.getFont(6);
	  style.tabFont = FontRegistry.getFont(6);
	  style.timeColor = 0xFFAFABA2;
	  style.selfColor = 0xFF00FF00;
	  style.rowColor = 0xFFFFFFFF;
	  style.selectedTabColor = 0xFFFFFFFF;
	  style.tabColor = 0xFFBBBBBB;
	  style.showTime = true;
	  // With a single mode and a single period, the tab row uses font 3.
	  if(modeNames.length<=1 && periodNames.length<=1)
	  {
		  style.tabFont=FontRegistry.getFont(3);
	  }
	  listBuilder = new ListBuilder();
	  listBuilder.setStyle(style);
	  listBuilder.addListener(this);
	  // build the list
	  setScreen(list = createScreen(0));
  }
}
