package net.brinevio.buka.game;

import android.text.format.DateUtils;

import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.Sprite;
import mojo.SpriteBatch;

/** A screen for displaying news entries. */
public final class LeaderboardScreen extends BaseScreen {
	/** Local reference used within the application. */
	public static LeaderboardScreen instance = new LeaderboardScreen();
	/** Image cache. */
	private ResponseCache imageCache;
	/** List widget. */
	private TouchDelegateContainer list;
	/** List holder. */
	private Container container;
	/** Score list, loading state, avatar row,
	 * refresh time, font and layout styles. */
	private int state; private int avatarIndex; 
	/**
	 * state: 2 while avatars load, 3 once the list is built.
	 */
	private ScoreRecord[] scores; private long lastRefresh;
	private Font font; private WeightedLayout rowLayout;
	private LayoutParams itemStyle; private LayoutParams iconStyle;
	private LayoutParams rowStyle; private LayoutParams footerStyle;
	private LayoutParams captionStyle; private LayoutParams highlightStyle;
	/** Loads the missing avatars one by one, then rebuilds the UI. */
	private void rebuildList() 
	{
		// Only runs once news with at least one record have arrived (state 2).
		if(state!=2) return;
			int n = scores.length; String u_key;
			// Resumes at avatarIndex and requests one avatar at a time; the imageCache event 2 stores
			// it in that row and calls this again.
			for(int i = avatarIndex;i < n;i++)
			{
				ScoreRecord u_score = scores[i];
				u_key = u_score.pictureUrl;
				if(u_key != null && u_score.avatar==null)
				{
					avatarIndex = i;
					imageCache.load(u_key);
					return;
				}
			}
			avatarIndex = n;
			state = 3; // ready
			hideOverlay();
			SocialSession.instance.touchSyncTime(); container.removeAllChildren(); // replace contents
			// n now holds the container width, not the record count.
			Container u_box = container; ScoreRecord[] u_score = scores; n = u_box.getBounds().width;
			ScrollContainer u_list = new ScrollContainer();  u_list.setLayout(new WeightedLayout(16, 2));
			u_box.addChild(u_list); long u_time = Platform.now();
			Widget u_widget; // temporary
			for(int i = 0;i < u_score.length;i++)
			{
				ScoreRecord u_rec = u_score[i];
				Sprite u_icon = u_rec.avatar;
				final PressableContainer u_box2 = new PressableContainer(); u_box2.setLayout(rowLayout); u_box2.setAlign(itemStyle);
				u_list.addChild(u_box2); int u_offX = 0; // origin point
				if(u_icon != null) {
					final IconView u_node = new IconView();
					u_node.setDrawable(u_icon);
					u_node.setAlign(iconStyle);
					u_box2.addChild(u_node);
					// Text width shrinks by the icon width plus a 10 px gap.
					u_offX = u_icon.getWidth() + 10;
				}
				int u_width = n - u_offX;
				Container u_box3 = new Container(); 
				u_box3.setLayout(new WeightedLayout(0, 2));
				u_box3.setAlign(LayoutParams.create(5, 3));
				Container u_box4 = new Container();
				u_box4.setAlign(rowStyle); u_box4.setLayout(new WeightedLayout(8, 1));
				u_widget = addText(u_box4, font.wrap(u_width, u_rec.name), font, 0xFFFF5200, highlightStyle);
				if(u_rec.url != null) {
					u_icon = Assets.getImage(12); // link icon
					u_widget = new IconView();
					((IconView)u_widget).setDrawable(u_icon);
					((IconView)u_widget).setColor(-10240);
					u_widget.setAlign(captionStyle);
					u_box4.addChild(u_widget);
				}
				u_box3.addChild(u_box4);
				// '|' in a summary becomes a line break.
				u_widget = addText(u_box3, font.wrap(u_width, u_rec.summary.replace('|', '\n')), font, -1, footerStyle);
				// Age in seconds from millisecond timestamps.
				u_widget = addText(u_box3, SocialSession.formatTimeAgo(null, (int)((u_time - u_rec.timestamp) / 1000L)), font,
						0xFFAFABA2, captionStyle);
				u_box2.addChild(u_box3);
				if(u_rec.url != null) { 
					// Only rows with a link respond to taps; the layer packs the row index above
					// type 2, and onEvent decodes it.
					u_box2.setLayer((i << 8) | 2);
					u_box2.addListener(this);
				}
				DividerView u_note = new DividerView();
				u_note.setColor(0x80808080);
				u_list.addChild(u_note);
			}
			container.relayout(); // update layout
	}
	@Override
	public final void onHide()
    {
		super.onHide();
    }
	@Override
	protected final void onAddLayout(Container u_container) {
		setBoundsWithMargin(u_container, 20, 10, 100);
		container = u_container;
	}
	@Override
	public final void onEvent(int type,Object source,Object data)
	{
		if(source==overlay)
		{
			hideOverlay();
		}
		else if(source==imageCache)
		{
			switch(type)
			{
			case 1:
				showOverlay(localize("Connection Failed"), false);
				break;
			case 2:
				// data is the key just requested, so the avatar belongs to the row at
				// avatarIndex.
				scores[avatarIndex].avatar = imageCache.get((String)data);
				rebuildList();
				break;
			}
		}
		else if(source==SocialSession.instance)
		{
			switch(type)
			{
			case SocialSession.MSG_AUTHENTICATE_FAILED:
			case SocialSession.MSG_NEWS_FAILED:
				showOverlay(localize("Connection Failed"), false);
				break;
			case SocialSession.MSG_REGISTERED:
				refresh();
				break;
			case SocialSession.MSG_NEWS_LOADED:
				final ScoreRecord[] u_scores=(ScoreRecord[])data;
				int n = u_scores.length;
				// An empty result is ignored and leaves state unchanged.
				if(n > 0)
				{
					scores = u_scores;
					state = 2;
					avatarIndex = 0;
					dispatchEvent(1,u_scores);
					rebuildList();
				}
				break;
			}
		}
		else if(source instanceof Widget)
		{
			final int u_layer=((Widget)source).getLayer();
			final int u_type=(u_layer & 255);
			switch(u_type)
			{
			case 1:
				exitScreen();
				break;
			case 2:
				final int u_id = (u_layer >> 8);
				// Guards against an index outside the current scores.
				if(SpriteBatch.inRange(scores, u_id)) {
				Platform.openUrl(scores[u_id].url);
				}
				break;
			}
		}
	}
	/** Called when the screen is set as active. */
	@Override
	public final void onLoad() 
	{
		super.onLoad();
		// State 3 keeps the already built list.
		if(state==3){
			// we already have the information
		}
		else if(Platform.isNetworkConnected()==false)
		{
			showOverlay(localize("Connection Failed"), false);
		}
		else
		{
			showOverlay(localize("Retrieving Data..."),true);
			refresh();
			// Does nothing until news have arrived (state 2).
			rebuildList();
		}
	}
	/** Builds the back button. */
	@Override
	protected final void onBuildLayout(Container container) {
		Widget u_button=addBackButton(container); // back button
		u_button.setLayer(1);
		u_button.addListener(this);
	}
	/** Creates the list and the layout styles. */
	@Override
	protected final void showDefaultScreen() 
	{
		imageCache=ResponseCache.getInstance();
		imageCache.addListener(this);
		setScreen(list = createScreen(0));
		font = FontRegistry.getFont(4);
		captionStyle = getStyle(1, 3);
		highlightStyle = getStyle(1,4);
		rowLayout = new WeightedLayout(10, 1);
		itemStyle = new LayoutParams();
		itemStyle.verticalAlign = 5;
		itemStyle.horizontalAlign = 5;
		itemStyle.setWidth(100, 1);
		iconStyle = captionStyle;
		rowStyle = captionStyle;
		footerStyle = LayoutParams.create(1, 3);
		footerStyle.marginTop = 8;
		footerStyle.marginBottom = 8;
	}
	/** Refreshes the news, at most once an hour. */
	public final void refresh()
	{
	final SocialSession session = SocialSession.instance;
	// Removing first keeps repeated calls from registering twice.
	session.removeListener(this);
	session.addListener(this);
	final long u_now=Platform.now();
	// 3600000 ms is one hour; lastRefresh moves only when a request is sent, so a blocked call can
	// try again at once.
	if(u_now-lastRefresh<DateUtils.HOUR_IN_MILLIS)
	{
		
	}
	else if(Platform.isNetworkConnected()==false)
	{
		
	}
	else if(session.isSessionValid()==false)
	{
	session.login();
	}
	else
	{
	lastRefresh=u_now;
	session.requestNews();
	}
	}
}
