package net.brinevio.buka.game;

import mojo.Font;

/** Populates with high scores. */
final class ListBuilder extends mojo.NotifyingNode {
	/** List style. */
	private ListStyle style;
	/** Style pieces. */
	private LayoutParams rowStyle; private WeightedLayout rowLayout; private LayoutParams entryStyle; private LayoutParams rankStyle;
	private LayoutParams nameStyle; private LayoutParams scoreStyle; private WeightedLayout nameLayout;
	/**
	 * Reads everything from the style given to setStyle, which must be called first.
	 */
	protected final void buildRows(Container u_list) {
		u_list.setLayout(new WeightedLayout(4, 2));
		Container u_group;
		final Font u_font=style.tabFont;
		final Container box=new Container();
		box.setLayout(new FillLayout());
		// Both tab groups share this one layout instance.
		final WeightedLayout u_layout = new WeightedLayout(20,1);
		{ // mode selection
		final int u_selection = style.selectedMode;
		final int u_foreground = style.selectedTabColor;
		final int u_background = style.tabColor;
		{
		final int[] u_ids = style.modeIds;
		int n = u_ids.length;
		u_group = new Container();
		for(int i=0;i < n;i++)
		{
			final int u_id = u_ids[i];
			final int u_color = ((u_selection == u_id)?u_foreground:u_background);
			createCell(u_group,1,u_id,style.modeNames[i],u_font,u_color, LayoutParams.FILL);
		}
		u_group.setLayout(u_layout);
		u_group.setAlign(LayoutParams.create(1, 5));
		box.addChild(u_group);
		}
		}
		{ // period selection
		final int u_selection = style.selectedPeriod;
		final int u_foreground = style.selectedTabColor;
		final int u_background = style.tabColor;
		{
		final int[] u_ids = style.periodIds;
		int n = u_ids.length;
		// Period tabs appear only when there is more than one period; mode tabs always appear.
		if(n > 1)
		{
		u_group = new Container();
		for(int i=0;i < n;i++)
		{
			final int u_id = u_ids[i];
			final int u_color = ((u_selection == u_id)?u_foreground:u_background);
			createCell(u_group,2,u_id,style.periodNames[i],u_font,u_color, LayoutParams.FILL);
		}
		u_group.setLayout(u_layout);
		u_group.setAlign(LayoutParams.create(2, 5));
		box.addChild(u_group);
		}
		}
		}
		final LayoutParams u_align = new LayoutParams();
		u_align.verticalAlign = 5;
		u_align.horizontalAlign = 5;
		u_align.heightMode = 0;
		// Header height is the tab font height plus 28.
		u_align.height = 28+u_font.getHeight();
		box.setAlign(u_align);
		u_list.addChild(box);
		final ScrollContainer u_rows=new ScrollContainer();
		u_rows.setLayout(new WeightedLayout(4, 2));
		u_list.addChild(u_rows);
		final ScoreEntry[] u_scores=style.entries;
		int n = u_scores.length;
		for(int i=0;i < n;i++)
		{
			final ScoreEntry u_score=u_scores[i];
			final int u_foreground=(u_score.isSelf?style.selfColor:style.rowColor);
			final Font u_font2=style.rowFont;
			final Container u_row=new Container();
			u_row.setLayout(rowLayout);
			u_row.setAlign(entryStyle);
			Widget u_widget = createLabel(u_row,String.valueOf(u_score.rank+1),u_font2,u_foreground,rankStyle);
			Container u_name=new Container();
			u_name.setLayout(nameLayout);
			u_name.setAlign(nameStyle);
			u_widget = createLabel(u_name,u_score.name,u_font2,u_foreground, LayoutParams.DEFAULT);
			if(style.showTime==true)
			{
				final int u_time = u_score.time;
				// A time of zero or less shows no label.
				if(u_time > 0) {
				u_widget = createLabel(u_name,SocialSession.formatTimeAgo(null, u_time), u_font2,
					style.timeColor, LayoutParams.DEFAULT);
				}
			}
			u_row.addChild(u_name);
			u_widget = createLabel(u_row,String.valueOf(u_score.score),u_font2,u_foreground,scoreStyle);
			u_rows.addChild(u_row);
			final DividerView u_row_spacer = new DividerView();
			u_row_spacer.setColor(0x80808080);
			u_rows.addChild(u_row_spacer);
			}
	}
	private AnchoredText createCell(Container u_container, int u_type, int u_id, String u_caption, mojo.Font u_font, int u_color, LayoutParams u_layout) {
		final AnchoredText u_widget = createLabel(u_container, u_caption, u_font, u_color, u_layout);
		u_widget.setAnchor(48);
		// Layer packs the tab id above the tab type: period id 3 becomes (3 << 8) | 2 = 770, and
		// onEvent splits it back.
		u_widget.setLayer((u_id << 8) | u_type);
		u_widget.setTouchable(true);
		u_widget.addListener(this);
		return u_widget;
	}
	/** Creates an anchored text label.
	* @param u_caption Display text.
	* @param u_font Text font.
	* @param u_color Tint color.
	* @param u_layout Position setup.
	* @return The newly created label.
	*/
	private static AnchoredText createLabel(Container u_container, final String u_caption,mojo.Font u_font,int u_color, LayoutParams u_layout) {
		final AnchoredText u_widget = new AnchoredText();
		u_widget.setAlign(u_layout);
		u_widget.setTextAndFont(u_caption, u_font);
		u_widget.setColor(u_color);
		u_container.addChild(u_widget);
		return u_widget;
	}
	/** Cell touch event handler.
	* @param source Menu cell which triggered the event.
	*/
	@Override
	public final void onEvent(int type,Object source,Object data)
	{
		int u_layer = ((Widget)source).getLayer();
		int u_id = (u_layer >> 8);
		int u_type = (u_layer & 255);
		// Forwards type 1 or 2 with the id to ItemListScreen.handleListEvent.
		dispatchEvent(u_type,new Integer(u_id));
	}
	public final void setStyle(ListStyle u_style){
		style=u_style;
		// Built only on the first call; later styles keep the rank width measured from the first
		// row font.
		if(this.rowStyle == null)
		{
			rowStyle = new LayoutParams();
			rowStyle.verticalAlign = 5;
			rowStyle.horizontalAlign = 5;
			rowStyle.marginTop = 10;
			rowStyle.marginBottom = 10;
			// Rank column is wide enough for four digits.
			final int u_width = style.rowFont.getWidth("0000");
			rowLayout = new WeightedLayout(0, 1);
			entryStyle = new LayoutParams();
			entryStyle.verticalAlign = 5;
			entryStyle.horizontalAlign = 5;
			entryStyle.setWidth(100, 1);
			rankStyle = new LayoutParams();
			rankStyle.setWidth(u_width, 0);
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
