/*
 * Builds the score list into a container from a ListStyle. A header holds touchable mode tabs,
 * plus period tabs when there are several periods. Below it a scrolling column holds rows with
 * rank, name, optional age and score, separated by dividers. setStyle must run before buildRows,
 * because it creates the layout pieces the rows use. Tab taps reach onEvent, which decodes the
 * widget layer and dispatches the tab type and id to listeners.
 */
package net.brinevio.buka.game;

import mojo.Font;

/** Populates with high scores. */
final class ListBuilder extends mojo.NotifyingNode {
	/** List style. */
	private ListStyle style;
	/** Style pieces. */
	private LayoutParams rowStyle; private WeightedLayout rowLayout; private LayoutParams entryStyle; private LayoutParams rankStyle;
	private LayoutParams nameStyle; private LayoutParams scoreStyle; private WeightedLayout nameLayout;
	protected final void buildRows(Container list) {
		list.setLayout(new WeightedLayout(4, 2));
		Container group;
		final Font tabFont=style.tabFont;
		final Container box=new Container();
		box.setLayout(new FillLayout());
		final WeightedLayout layout = new WeightedLayout(20,1);
		{ // mode selection
		final int selection = style.selectedMode;
		final int foreground = style.selectedTabColor;
		final int background = style.tabColor;
		{
		final int[] ids = style.modeIds;
		int n = ids.length;
		group = new Container();
		for(int i=0;i < n;i++)
		{
			final int id = ids[i];
			// The tab whose id equals the current selection gets the highlight color.
			final int color = ((selection == id)?foreground:background);
			createCell(group,1,id,style.modeNames[i],tabFont,color, LayoutParams.FILL);
		}
		group.setLayout(layout);
		group.setAlign(LayoutParams.create(1, 5));
		box.addChild(group);
		}
		}
		{ // period selection
		final int selection = style.selectedPeriod;
		final int foreground = style.selectedTabColor;
		final int background = style.tabColor;
		{
		final int[] ids = style.periodIds;
		int n = ids.length;
		// With a single period no period tabs are shown; the mode group is always added, even with
		// one mode.
		if(n > 1)
		{
		group = new Container();
		for(int i=0;i < n;i++)
		{
			final int id = ids[i];
			final int color = ((selection == id)?foreground:background);
			createCell(group,2,id,style.periodNames[i],tabFont,color, LayoutParams.FILL);
		}
		group.setLayout(layout);
		group.setAlign(LayoutParams.create(2, 5));
		box.addChild(group);
		}
		}
		}
		final LayoutParams align = new LayoutParams();
		align.verticalAlign = 5;
		align.horizontalAlign = 5;
		align.heightMode = 0;
		// The header height is 28 units plus the tab font height.
		align.height = 28+tabFont.getHeight();
		box.setAlign(align);
		list.addChild(box);
		final ScrollContainer rows=new ScrollContainer();
		rows.setLayout(new WeightedLayout(4, 2));
		list.addChild(rows);
		final ScoreEntry[] entries=style.entries;
		int n = entries.length;
		for(int i=0;i < n;i++)
		{
			final ScoreEntry entry=entries[i];
			// The player's own row uses selfColor and every other row uses rowColor.
			final int foreground=(entry.isSelf?style.selfColor:style.rowColor);
			final Font rowFont=style.rowFont;
			final Container row=new Container();
			row.setLayout(rowLayout);
			row.setAlign(entryStyle);
			// rank is zero-based, so rank 0 is shown as 1.
			Widget widget = createLabel(row,String.valueOf(entry.rank+1),rowFont,foreground,rankStyle);
			Container name=new Container();
			name.setLayout(nameLayout);
			name.setAlign(nameStyle);
			widget = createLabel(name,entry.name,rowFont,foreground, LayoutParams.DEFAULT);
			if(style.showTime==true)
			{
				final int time = entry.time;
				// A time of zero or less shows no label.
				if(time > 0) {
				widget = createLabel(name,SocialSession.formatTimeAgo(null, time), rowFont,
					style.timeColor, LayoutParams.DEFAULT);
				}
			}
			row.addChild(name);
			widget = createLabel(row,String.valueOf(entry.score),rowFont,foreground,scoreStyle);
			rows.addChild(row);
			final DividerView divider = new DividerView();
			divider.setColor(0x80808080);
			rows.addChild(divider);
			}
	}
	private AnchoredText createCell(Container container, int type, int id, String caption, mojo.Font font, int color, LayoutParams layout) {
		final AnchoredText widget = createLabel(container, caption, font, color, layout);
		widget.setAnchor(48);
		// Packs the id above the low byte and the tab type (1 mode, 2 period) into it, so period
		// id 3 gives 0x302.
		widget.setLayer((id << 8) | type);
		widget.setTouchable(true);
		widget.addListener(this);
		return widget;
	}
	/** Creates an anchored text label.
	* @param caption Display text.
	* @param font Text font.
	* @param color Tint color.
	* @param layout Position setup.
	* @return The newly created label.
	*/
	private static AnchoredText createLabel(Container container, final String caption,mojo.Font font,int color, LayoutParams layout) {
		final AnchoredText widget = new AnchoredText();
		widget.setAlign(layout);
		widget.setTextAndFont(caption, font);
		widget.setColor(color);
		container.addChild(widget);
		return widget;
	}
	/** Cell touch event handler.
	* @param source Menu cell which triggered the event.
	*/
	@Override
	public final void onEvent(int type,Object source,Object data)
	{
		// Reverses createCell's packing: 0x302 yields id 3 and type 2.
		int layer = ((Widget)source).getLayer();
		int id = (layer >> 8);
		int tabType = (layer & 255);
		// Forwards type 1 or 2 with the id to ItemListScreen.handleListEvent.
		dispatchEvent(tabType,new Integer(id));
	}
	public final void setStyle(ListStyle newStyle){
		style=newStyle;
		// Layout pieces are made only on the first call, so a later style with another rowFont
		// keeps the first rank width.
		if(this.rowStyle == null)
		{
			rowStyle = new LayoutParams();
			rowStyle.verticalAlign = 5;
			rowStyle.horizontalAlign = 5;
			rowStyle.marginTop = 10;
			rowStyle.marginBottom = 10;
			// The rank column is as wide as four zeros in the row font.
			final int width = style.rowFont.getWidth("0000");
			rowLayout = new WeightedLayout(0, 1);
			entryStyle = new LayoutParams();
			entryStyle.verticalAlign = 5;
			entryStyle.horizontalAlign = 5;
			entryStyle.setWidth(100, 1);
			rankStyle = new LayoutParams();
			rankStyle.setWidth(width, 0);
			rankStyle.horizontalAlign = 2;
			nameStyle = new LayoutParams();
			nameStyle.horizontalAlign = 1;
			nameStyle.setWidth(1, 2);
			scoreStyle = new LayoutParams();
			scoreStyle.horizontalAlign = 2;
			nameLayout = new WeightedLayout(12, 1);
		}
	}
}
