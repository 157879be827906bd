/*
 * Shows a news feed from SocialSession as a scrolling list of rows with avatar, name, text and
 * age, and rows that carry a url open it when tapped. state becomes 2 when MSG_NEWS_LOADED brings
 * records. rebuildList then loads missing avatars one at a time through the shared ResponseCache,
 * each arrival calling it again, before building the rows and setting state 3. refresh asks for
 * news at most once an hour, logging in first when the session is invalid. Once state is 3, onLoad
 * sends no new request.
 */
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
	private ScoreRecord[] scores; private long lastRefresh;
	private Font font; private WeightedLayout rowLayout;
	private LayoutParams itemStyle; private LayoutParams iconStyle;
	private LayoutParams rowStyle; private LayoutParams footerStyle;
	private LayoutParams captionStyle; private LayoutParams highlightStyle;
	/** Loads the missing avatars one by one, then rebuilds the UI. */
	private void rebuildList() 
	{
		// Runs only while records are loaded and not yet shown; the call from onLoad before any
		// data arrives stops here.
		if(state!=2) return;
			int n = scores.length; String pictureUrl;
			// Resumes at avatarIndex and requests one avatar at a time; the imageCache event 2 stores
			// it in that row and calls this again.
			for(int i = avatarIndex;i < n;i++)
			{
				ScoreRecord record = scores[i];
				pictureUrl = record.pictureUrl;
				if(pictureUrl != null && record.avatar==null)
				{
					avatarIndex = i;
					imageCache.load(pictureUrl);
					return;
				}
			}
			avatarIndex = n;
			state = 3; // ready
			hideOverlay();
			SocialSession.instance.touchSyncTime(); container.removeAllChildren(); // replace contents
			// n is reused as the list width for wrapping text.
			Container box = container; ScoreRecord[] records = scores; n = box.getBounds().width;
			ScrollContainer rows = new ScrollContainer();  rows.setLayout(new WeightedLayout(16, 2));
			box.addChild(rows); long now = Platform.now();
			Widget widget; // temporary
			for(int i = 0;i < records.length;i++)
			{
				ScoreRecord record = records[i];
				Sprite icon = record.avatar;
				final PressableContainer row = new PressableContainer(); row.setLayout(rowLayout); row.setAlign(itemStyle);
				rows.addChild(row); int offX = 0; // origin point
				if(icon != null) {
					final IconView iconView = new IconView();
					iconView.setDrawable(icon);
					iconView.setAlign(iconStyle);
					row.addChild(iconView);
					// The text width shrinks by the icon width plus a 10 unit gap; width 600 with
					// a 64 wide icon leaves 526.
					offX = icon.getWidth() + 10;
				}
				int width = n - offX;
				Container textColumn = new Container(); 
				textColumn.setLayout(new WeightedLayout(0, 2));
				textColumn.setAlign(LayoutParams.create(5, 3));
				Container nameLine = new Container();
				nameLine.setAlign(rowStyle); nameLine.setLayout(new WeightedLayout(8, 1));
				widget = addText(nameLine, font.wrap(width, record.name), font, 0xFFFF5200, highlightStyle);
				if(record.url != null) {
					icon = Assets.getImage(12); // link icon
					widget = new IconView();
					((IconView)widget).setDrawable(icon);
					((IconView)widget).setColor(-10240);
					widget.setAlign(captionStyle);
					nameLine.addChild(widget);
				}
				textColumn.addChild(nameLine);
				// Each '|' in the summary becomes a line break.
				widget = addText(textColumn, font.wrap(width, record.summary.replace('|', '\n')), font, -1, footerStyle);
				// The age is the number of whole seconds since the record's timestamp.
				widget = addText(textColumn, SocialSession.formatTimeAgo(null, (int)((now - record.timestamp) / 1000L)), font,
						0xFFAFABA2, captionStyle);
				row.addChild(textColumn);
				if(record.url != null) { 
					// The row index goes above the low byte and action 2 into it, so row 3 gives
					// 0x302; onEvent splits them back apart.
					row.setLayer((i << 8) | 2);
					row.addListener(this);
				}
				DividerView divider = new DividerView();
				divider.setColor(0x80808080);
				rows.addChild(divider);
			}
			container.relayout(); // update layout
	}
	@Override
	public final void onHide()
    {
		super.onHide();
    }
	@Override
	protected final void onAddLayout(Container content) {
		setBoundsWithMargin(content, 20, 10, 100);
		container = content;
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
				// A failed load leaves avatarIndex unchanged and does not call rebuildList, so the
				// list stays unbuilt.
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
				final ScoreRecord[] records=(ScoreRecord[])data;
				int n = records.length;
				// An empty result is ignored, keeping any earlier list and the current overlay.
				if(n > 0)
				{
					scores = records;
					state = 2;
					avatarIndex = 0;
					dispatchEvent(1,records);
					rebuildList();
				}
				break;
			}
		}
		else if(source instanceof Widget)
		{
			final int layer=((Widget)source).getLayer();
			final int action=(layer & 255);
			switch(action)
			{
			case 1:
				exitScreen();
				break;
			case 2:
				final int index = (layer >> 8);
				// Checks that the decoded row index fits the current scores array before opening
				// its url.
				if(SpriteBatch.inRange(scores, index)) {
				Platform.openUrl(scores[index].url);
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
			// Builds at once if records are loaded but not yet shown; otherwise it returns and
			// waits for MSG_NEWS_LOADED.
			rebuildList();
		}
	}
	/** Builds the back button. */
	@Override
	protected final void onBuildLayout(Container container) {
		Widget button=addBackButton(container); // back button
		button.setLayer(1);
		button.addListener(this);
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
		// Icons and name lines share the caption style object, so a change to it affects all three
		// uses.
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
	// Removing before adding avoids registering this screen twice across repeated refreshes.
	session.removeListener(this);
	session.addListener(this);
	final long now=Platform.now();
	// Within an hour of the last request, or while offline, nothing is sent and the overlay is
	// left as it is.
	if(now-lastRefresh<DateUtils.HOUR_IN_MILLIS)
	{
		
	}
	else if(Platform.isNetworkConnected()==false)
	{
		
	}
	else if(session.isSessionValid()==false)
	{
	// The MSG_REGISTERED event this leads to calls refresh again to request the news.
	session.login();
	}
	else
	{
	// lastRefresh is set only when a request is actually sent.
	lastRefresh=now;
	session.requestNews();
	}
	}
}
