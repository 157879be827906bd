/*
 * A score list screen that drives SocialSession. syncProfile picks the next step: log in, submit a
 * stored score, send a pending name, or request the leaderboard for the current mode and period.
 * Registration and submission events call syncProfile again, so one call walks the steps until the
 * leaderboard arrives and populate fills the list. The Profile button opens a name dialog, and a
 * changed name becomes pendingName. The screen listens to the session from a connected onLoad
 * until onHide.
 */
package net.brinevio.buka.game;

import mojo.Platform;
import mojo.TextSection;

public final class ProfileScreen extends ItemListScreen {
	
	public static ProfileScreen instance = new ProfileScreen();
	private boolean skipNextRefresh;
	private String pendingName;
	private mojo.TextSection nameDialog;
	
	private TextSection createDialog(String title,String message,String initialValue) {
		return Platform.showInputDialog(title, message, initialValue, 0, 20);
	}
	
	private void syncProfile() 
	{
		final SocialSession session = SocialSession.instance;
		if(session.isSessionValid()==false)
    	{
    		showOverlay(localize("Connecting..."),true);
    		session.login();
    	}
    	else if(hasFeature(2)==true && SocialSession.hasScore(mode)==true)
    	{
    		showOverlay(localize("Sending Score..."),true);
    		session.submitScore(mode);
    	}
    	else if(pendingName!=null)
    	{
    		showOverlay(localize("Updating Profile..."),true);
    		SocialSession.instance.setAgentName(pendingName);
    	}
    	else
    	{
    		showOverlay(localize("Retrieving Data..."),true);
    		session.requestLeaderboard(mode,period);
    	}
    }
	
	@Override
	public final void onHide()
    {
		SocialSession.instance.removeListener(this);
		super.onHide();
    }
	@Override
    public final void onEvent(final int type,final Object source,Object data)
    {
    	// Tab and overlay events are handled by the parent first and end here.
    	if(super.handleListEvent(type,source,data)==true) return;
    	if(source==SocialSession.instance)
    	{
    		switch(type)
    		{
    		case SocialSession.MSG_AUTHENTICATE_FAILED:
    		case SocialSession.MSG_RANKING_SUBMIT_FAILED:
    		case SocialSession.MSG_RANKING_LOAD_FAILED:
    			showOverlay(localize("Connection Failed"), false);
    			break;
    		case SocialSession.MSG_REGISTERED:
    		case SocialSession.MSG_RANKING_SUBMITTED:
    			syncProfile();
    			break;
    		case SocialSession.MSG_RANKING_LOADED: 
    			hideOverlay();
				populate((ScoreEntry[])data);
				break;
    		case SocialSession.MSG_AGENT_NAMED:
    			hideOverlay();
    			String playerName = SocialSession.instance.getPlayerName();
    			ScoreEntry[] list = style.entries;
    			int n = list.length;
    			// Renames every self entry in the current list and redraws it.
    			for(int i=0;i < n;i++)
    			{
    				ScoreEntry entry=list[i];
    				if(entry.isSelf==true)
    				{
    					entry.name=playerName;
    					populate(list);
    				}
    			}
    			pendingName=null;
    			nameDialog=null;
    			break;
    		case SocialSession.MSG_AGENT_NAMING_FAILED:
    			{
    				hideOverlay();
    				pendingName=null;
    				// Reopens the dialog with the current name and a notice, so the user can try
    				// another name.
    				nameDialog=createDialog(localize("Edit Name"),localize("This username is not available"),SocialSession.instance.getPlayerName());
    				nameDialog.addListener(this);
    			}
    			break;
    		}
    		return;
    	}
    	else if(source==nameDialog)
    	{
    		// Only result type 0 with a name different from the current one is sent; any other
    		// result ends here.
    		if(type == 0)
    		{
    			String name = nameDialog.getText();
    			if(name.equals(SocialSession.instance.getPlayerName())==false)
    			{
    				pendingName=name;
    				syncProfile();
    				return;
    			}
    		}
    		skipNextRefresh=false;
    		return;
    	}
    	else if(source instanceof Widget)
    	{
    		final int layer=((Widget)source).getLayer();
    		switch(layer)
    		{
    		case 1:
    			exitScreen();
    			break;
    		case 2:
    		nameDialog=createDialog(localize("Edit Name"),null,SocialSession.instance.getPlayerName());
    		nameDialog.addListener(this);
    			break;
    		}
    		return;
    	}
    }
	@Override
    public final void onLoad()
    {
    	super.onLoad();
    	if(Platform.isNetworkConnected()==false)
    	{
    		showOverlay(localize("Connection Failed"),false);
    	}
    	else
    	{
    		SocialSession session = SocialSession.instance;
    		session.addListener(this);
    		if(skipNextRefresh==true)
    		{
    			skipNextRefresh=false;
    		}
    		else
    		{
    			syncProfile();
    		}
    	}
    }
	@Override
	protected final void onBuildLayout(Container container)
	{
		Widget button=addBackButton(container); // back button
		button.setLayer(1);
		button.addListener(this);
		button=addRightButton(container, localize("Profile"), null, -1);
		button.setLayer(2);
		button.addListener(this);		
	}
	@Override
	protected final void setMode(int newMode)
  {
	  if(mode!=newMode)
	  {
		  mode=newMode;
		  playClickSound();
		  // A tab change reloads through syncProfile, unlike the parent setters, which only store
		  // the value.
		  syncProfile();
	  }
  }
	@Override
	protected final void setPeriod(int newPeriod)
  {
	  if(period!=newPeriod)
	  {
		  period=newPeriod;
		  playClickSound();
		  syncProfile();
	  }
  }
}
