/*
 * Client of the game server and of a social login session. It registers a game session, submits
 * and loads leaderboards, loads news and friends, and posts to a feed. Each server call goes
 * through request_, which tags a GraphRequest with a STATUS_ code; onEvent receives the reply,
 * switches on that status and turns the outcome into a MSG_ event for listeners. Events from
 * facebook_ move loginState_ from 0 up to 3, and publishing is allowed only at 3. readState and
 * writeState persist the session, the pending scores and, at state 3, the social identity.
 */
package net.brinevio.buka.game;

import mojo.CharBuilder;
import mojo.GameCore;
import mojo.NotifyingNode;
import mojo.NumberUtil;
import mojo.Platform;

public final class SocialSession extends NotifyingNode {
	public static SocialSession instance;

	public static void recordScore(int leaderboard, int score) {
		if (score > maxScores_[0]) {
			pendingScores_[0] = Math.max(pendingScores_[0], score);
		}
	}

	/**
	 * Negative input counts as 0. Days appear when nonzero; hours appear when nonzero and minutes
	 * only otherwise, so hours and minutes never both appear. 90061 gives day 1, hour 1, min 1 and
	 * "1d 1h ago", and 150 gives "2m ago". A prefix is followed by one space.
	 */
	public static String formatTimeAgo(String prefix, int seconds) {
		seconds =  Math.max(seconds, 0);
		int min = seconds / 60 % 60;
		int hour = seconds / (3600) % 24;
		int day = seconds / (3600 * 24);

		CharBuilder text = new CharBuilder();
		if (prefix != null) {
			text.appendObject(prefix);
			text.appendChar(' ');
		}
		if (day > 0) {
			NumberUtil.appendInt(text, day);
			text.appendObject("d ");
		}
		if (hour > 0) {
			NumberUtil.appendInt(text, hour);
			text.appendObject("h ");
		} else {
			NumberUtil.appendInt(text, min);
			text.appendObject("m ");
		}
		text.appendObject("ago");
		return text.toString();
	}

	/**
	 * True when a score is waiting to be sent for that slot; index must be 0 to 3.
	 */
	public static boolean hasScore(int index) {
		return pendingScores_[index] > 0;
	}

	/**
	 * Returns null when the body is not a JSON list, and callers turn that into their failure
	 * event.
	 */
	private static ObjectList parseList_(String json) {
		Object map = CodeTable.parseJson(json, null);
		if (map instanceof ObjectList) {
			return (ObjectList) map;
		}
		return null;
	}

	/**
	 * Below state 3 the social link is unfinished, so listeners are asked to authenticate; at 3
	 * they are asked to publish.
	 */
	private void notifyLoginState() {
		if (loginState_ < 3) {
			dispatchEvent(MSG_AUTHENTICATE_REQUIRED, null);
		} else {
			dispatchEvent(MSG_PUBLISH_REQUIRED, null);
		}
	}

	/**
	 * Sent with one pair, and request_ appends the session pair after it. Success moves
	 * loginState_ to 3.
	 */
	private void registerFacebookAgent() {
		params_[0] = "facebook";
		params_[1] = facebookId_;
		request_(STATUS_AGENT_REGISTERING, "/me/agent", "POST", params_, 1);
	}

	@Override
	public final void onEvent(int code, Object source, Object data) {
		// Events from facebook_ drive the social login; any other source is treated as a
		// GraphRequest made by request_.
		if (source == facebook_) {
			switch (code) {
			case 1: // login failed
			case 2:
				dispatchEvent(MSG_AUTHENTICATE_REQUIRED, "Facebook login failed");
				break;
			case 3:
				// State 1 means the user lookup is pending. A changed token clears the cached id
				// so the user is looked up again; if an id is already known, the lookup is skipped
				// and the agent is registered at once.
				loginState_ = 1;
				String token = facebook_.getToken();
				if (!token.equals(accessToken_)) {
					facebookId_ = null;
					accessToken_ = token;
				}
				if (facebookId_ == null || facebookId_.length() == 0) {
					facebook_.sendGraphRequest("/me", "GET", null, 0);
				} else {
					loginState_ = 2;
					registerFacebookAgent();
				}
				break;		
			case 7: {
				notifyLoginState();
				break;
			}
			case 8: {
				String info = (String) data;
				HashMapTable map = null;
				Object node = CodeTable.parseJson(info, null);
				if (node instanceof HashMapTable) {
					map = (HashMapTable) node;
				}
				if (map == null) { // failed to get user info
					notifyLoginState();
				} else if (loginState_ == 1) { // querying for login info
					facebookId_ = CodeTable.getString(map, "id", null);
					facebookName_ = CodeTable.getString(map, "name", null);
					facebookFirstName_ = CodeTable.getString(map,
						"first_name", null);
					// All three fields are required; if any is missing, listeners are sent back to
					// authenticate.
					if (facebookId_ == null || facebookName_ == null
						|| facebookFirstName_ == null) {
						dispatchEvent(MSG_AUTHENTICATE_REQUIRED, null);
					} else {
						loginState_ = 2;
						registerFacebookAgent();
					}
				} else {
					// Outside state 1, a parsed reply is taken as the answer to postFeed.
					dispatchEvent(MSG_FEED_POSTED, null);
				}
				break;
			}
			default: {
				break;
			}
			}
		} else {
			switch (code) {
			case 1: // request failed
			case 2:
				GraphRequest request = (GraphRequest) source;
				// Each request status maps to its own failure event; a failed agent registration
				// asks for authentication again.
				switch(request.getStatus()) {
				case STATUS_REGISTERING:
					dispatchEvent(MSG_AUTHENTICATE_FAILED, null);
					break;
				case STATUS_AGENT_NAMING:
					dispatchEvent(MSG_AGENT_NAMING_FAILED, null);
					break;
				case STATUS_NEWS_LOADING:
					dispatchEvent(MSG_NEWS_FAILED, null);
					break;
				case STATUS_RANKING_SUBMITTING:
					dispatchEvent(MSG_RANKING_SUBMIT_FAILED, null);
					break;
				case STATUS_LEADERBOARD_LOADING:
					dispatchEvent(MSG_RANKING_LOAD_FAILED, null);
					break;
				case STATUS_AGENT_REGISTERING:
					dispatchEvent(MSG_AUTHENTICATE_REQUIRED, null);
					break;
				case STATUS_FRIENDS_LOADING:
					dispatchEvent(MSG_FRIENDS_FAILED, null);
					break;
				case STATUS_FRIEND_SCORES_LOADING:
					dispatchEvent(MSG_FRIEND_SCORES_FAILED, null);
					break;
				default:
					break;
				}
				break;
			case 3: // request completed

				request = (GraphRequest) source;
				int status = request.getStatus();
				HttpResponse response = request.getResponse();
				switch (status) {
				case STATUS_REGISTERING: {
					Object node = CodeTable.parseJson(response.getBodyText(),
						null);
					HashMapTable map = null;
					if (node instanceof HashMapTable) {
						map = (HashMapTable) node;
					}
					// A reply without a session token or a name fails. On success appKey is
					// stamped with buildKey, so readState keeps this token while the build stays
					// the same.
					if (map == null) {
						dispatchEvent(MSG_AUTHENTICATE_FAILED, null);
						break;
					}
					sessionToken = CodeTable.getString(map,
						"session", null);
					playerId_ = CodeTable.getString(map,
						"id", null);
					playerName_ = CodeTable.getString(map,
						"name", null);
					if (sessionToken == null || playerName_ == null) {
						dispatchEvent(MSG_AUTHENTICATE_FAILED, null);
						break;
					}
					appKey = buildKey;
					dispatchEvent(MSG_REGISTERED, null);
					break;
				}
				case STATUS_AGENT_NAMING: {
					// Takes the name saved by setAgentName rather than reading one from the reply.
					playerName_ = pendingName;
					dispatchEvent(MSG_AGENT_NAMED, null);
					break;
				}
				case STATUS_RANKING_SUBMITTING:
					// Credits the mode and value held from the latest submitScore call, keeps the
					// higher best score, and clears the pending one so hasScore turns false.
					maxScores_[currentMode] = Math.max(maxScores_[currentMode],
						currentValue);
					pendingScores_[currentMode] = 0;
					dispatchEvent(MSG_RANKING_SUBMITTED, null);
					break;
				case STATUS_NEWS_LOADING: {
					ObjectList list = parseList_(response.getBodyText());
					if (list == null) {
						dispatchEvent(MSG_NEWS_FAILED, null);
						break;
					}
					ScoreRecord[] newsList = new ScoreRecord[list.size()];
					long now = Platform.now();
					for (int i = 0; i < newsList.length; ++i) {
						ScoreRecord item = new ScoreRecord();
						HashMapTable map = (HashMapTable) list.get(i);
						int delta = CodeTable.getInt(map,
							"time", 0);
						item.url = CodeTable.getString(map, "link",
							null);
						item.name = CodeTable.getString(map, "title",
							null);
						item.summary = CodeTable.getString(map,
							"message", null);
						item.pictureUrl = CodeTable.getString(map,
							"picture", null);
						// time is an age scaled by 1000 and subtracted from now, so 60 gives now -
						// 60000. Items at or before lastSyncTime, which touchSyncTime sets, count
						// as seen.
						item.timestamp = now - (delta) * 1000l;
						item.isSeen = item.timestamp <= lastSyncTime;
						newsList[i] = item;
					}
					dispatchEvent(MSG_NEWS_LOADED, newsList);
					break;
				}
				case STATUS_AGENT_REGISTERING: {
					loginState_ = 3;
					dispatchEvent(MSG_PUBLISH_AUTHORIZED, null);
					break;
				}
				case STATUS_LEADERBOARD_LOADING: {
					ObjectList list = parseList_(response.getBodyText());
					if (list == null) {
						dispatchEvent(MSG_RANKING_LOAD_FAILED, null);
						break;
					}
					// "rank" defaults to -1 when absent, and "time" goes into time. The entry
					// flagged "me" also refreshes the stored player name.
					ScoreEntry[] rankings = new ScoreEntry[list.size()];
					for (int i = 0; i < rankings.length; ++i) {
						HashMapTable map = (HashMapTable) list.get(i);
						boolean isMe = 0 != CodeTable.getInt(map,
							"me", 0);
						int delta = CodeTable.getInt(map,
							"time", 0);
						int rank = CodeTable.getInt(map, "rank",
							-1);
						int score = CodeTable.getInt(map,
							"score", 0);
						String name = CodeTable.getString(map, "name",
							null);
						ScoreEntry entry = new ScoreEntry();
						if (isMe) {
							entry.isSelf = true;
							playerName_ = name;
						}
						entry.time = delta;
						entry.rank = rank;
						entry.score = score;
						entry.name = name;
						rankings[i] = entry;
					}
					dispatchEvent(MSG_RANKING_LOADED, rankings);
					break;
				}
				case STATUS_FRIENDS_LOADING: {
					ObjectList list = parseList_(response.getBodyText());
					if (list == null) {
						dispatchEvent(MSG_FRIENDS_FAILED, null);
						break;
					}
					dispatchEvent(MSG_FRIENDS_LOADED, parseEntries_(list));
					break;
				}
				case STATUS_FRIEND_SCORES_LOADING: {
					ObjectList list = parseList_(response.getBodyText());
					if (list == null) {
						dispatchEvent(MSG_FRIEND_SCORES_FAILED, null);
						break;
					}
					dispatchEvent(MSG_FRIEND_SCORES_LOADED, parseEntries_(list));
					break;
				}
				}
				break;

			default: {
				break;
			}
			}
		}
	}

	private static final String SERVER_NAME = "game-server.example";

	private static final String VERSION_PARAM = "version";

	private static final String DISTRIBUTION_PARAM = "distribution";

	private static final String UDID_PARAM = "udid";

	private static final String SESSION_PARAM = "session";

	private static final String MODEL_PARAM = "model";

	private static final String NAME_PARAM = "name";

	private static final String MODE_PARAM = "mode";

	private static final String VALUE_PARAM = "value";

	private static final String LINK_PARAM = "link";

	private static final String MESSAGE_PARAM = "message";

	private static final String CAPTION_PARAM = "caption";

	private static final String DESCRIPTION_PARAM = "description";

	private static final String PICTURE_PARAM = "picture";

	private static final String FILTER_PARAM = "filter";

	private static final String SCOPE_PARAM = "scope";

	private static final String NETWORK_PARAM = "network";

	private static final String TOP10_PARAM_VALUE = "top10";

	/**
	 * Tags stored on each GraphRequest so that onEvent knows which reply it is handling.
	 */
	private static final int STATUS_REGISTERING = 0;

	private static final int STATUS_AGENT_NAMING = 1;

	private static final int STATUS_NEWS_LOADING = 2;

	private static final int STATUS_RANKING_SUBMITTING = 3;

	private static final int STATUS_LEADERBOARD_LOADING = 4;

	private static final int STATUS_AGENT_REGISTERING = 5;

	private static final int STATUS_FRIENDS_LOADING = 6;

	private static final int STATUS_FRIEND_SCORES_LOADING = 7;

	/**
	 * Event codes sent to listeners through dispatchEvent; the load events carry their parsed
	 * arrays as data.
	 */
	public static final int MSG_AUTHENTICATE_FAILED = 1;

	public static final int MSG_REGISTERED = 2;

	public static final int MSG_RANKING_SUBMIT_FAILED = 3;

	public static final int MSG_RANKING_SUBMITTED = 4;

	public static final int MSG_RANKING_LOAD_FAILED = 5;

	public static final int MSG_RANKING_LOADED = 6;

	public static final int MSG_NEWS_FAILED = 7;

	public static final int MSG_NEWS_LOADED = 8;

	public static final int MSG_AGENT_NAMING_FAILED = 9;

	public static final int MSG_AGENT_NAMED = 10;

	public static final int MSG_AUTHENTICATE_REQUIRED = 11;

	public static final int MSG_PUBLISH_AUTHORIZED = 12;

	public static final int MSG_PUBLISH_REQUIRED = 13;

	public static final int MSG_FEED_POSTED = 14;

	public static final int MSG_FRIENDS_FAILED = 15;

	public static final int MSG_FRIENDS_LOADED = 16;

	public static final int MSG_FRIEND_SCORES_FAILED = 17;

	public static final int MSG_FRIEND_SCORES_LOADED = 18;

	/**
	 * The name waits in pendingName until the request succeeds, then becomes playerName_.
	 */
	public final void setAgentName(String agentName) {
		params_[0] = NAME_PARAM;
		params_[1] = agentName;
		pendingName = agentName;
		request_(STATUS_AGENT_NAMING, "/me/agent", "POST",
			params_, 1);
	}

	public final void postFeed(String userId, String message, String link,
		String name, String caption, String description, String picture,
		String actions) {
		// Without publish rights nothing is sent, and listeners get MSG_PUBLISH_REQUIRED, after
		// which requestPublish can obtain the rights.
		if (!isPublishAllowed()) { // not authorized yet
			dispatchEvent(MSG_PUBLISH_REQUIRED, null);
		} else {
			// n counts array slots, two per pair, and only non-null arguments are sent; a message
			// plus a link give n = 4 and two pairs.
			int n = 0;
			if (message != null) {
				params_[n++] = MESSAGE_PARAM;
				params_[n++] = message;
			}
			if (link != null) {
				params_[n++] = LINK_PARAM;
				params_[n++] = link;
			}
			if (name != null) {
				params_[n++] = NAME_PARAM;
				params_[n++] = name;
			}
			if (caption != null) {
				params_[n++] = CAPTION_PARAM;
				params_[n++] = caption;
			}
			if (description != null) {
				params_[n++] = DESCRIPTION_PARAM;
				params_[n++] = description;
			}
			if (picture != null) {
				params_[n++] = PICTURE_PARAM;
				params_[n++] = picture;
			}
			if (actions != null) {
				params_[n++] = "actions";
				params_[n++] = actions;
			}
			// This goes to facebook_, not the game server, so no session pair is added; the reply
			// is handled in onEvent's facebook_ branch.
			facebook_.sendGraphRequest("/" + userId + "/feed", "POST", params_, n / 2);
		}
	}

	/**
	 * Reads fields in exactly the order writeState writes them, and a null stream leaves
	 * everything unchanged. The leading byte is read and ignored.
	 */
	public final void readState(DataStream in) {
		if (in == null) {
			return;
		}
		in.readByte();
		int slots = in.readShort();
		in.readIntArray(pendingScores_, 0, slots);
		appKey = in.readString();
		sessionToken = in.readString();
		sessionExpiry = in.readLong();
		// A token saved by another build (appKey differs from buildKey) is dropped, so login asks
		// for a new session.
		if (!buildKey.equals(appKey)) {
			sessionToken = null;
			sessionExpiry = 0;
		}
		playerId_ = in.readString();
		playerName_ = in.readString();
		lastSyncTime = in.readLong();
		loginState_ = in.readByte();
		// The social identity is stored only at state 3; any other saved state restarts at 0.
		if (loginState_ == 3) {
			facebookId_ = in.readString();
			facebookName_ = in.readString();
			facebookFirstName_ = in.readString();
			facebook_.readFrom(in);
			accessToken_ = facebook_.getToken();
		} else {
			loginState_ = 0;
		}
	}

	/**
	 * An empty token is invalid. An expiry of 0 means the token never lapses; otherwise
	 * Platform.now() must be before it.
	 */
	public final boolean isSessionValid() {
		return sessionToken != null && sessionToken.length() > 0
			&& (sessionExpiry == 0 || Platform.now() < sessionExpiry);
	}

	public final void login() {
		// A valid session answers MSG_REGISTERED at once, without contacting the server.
		if (isSessionValid()) {
			dispatchEvent(MSG_REGISTERED, null);
		} else {
			String userId = Platform.getUdid();
			String device = Platform.getModel();
			String os = Platform.getOsVersionString();		
			String operator = Platform.getOperatorName();
			String version = GameCore.getLocale();
			int n = 0;
			// Up to nine pairs fill 18 of the 20 slots in params_; because the token is cleared
			// below, request_ adds no session pair here.
			params_[n++] = PROJECT_PARAM;
			params_[n++] = projectName_;
			params_[n++] = PRODUCT_PARAM;
			params_[n++] = productName_;
			params_[n++] = DISTRIBUTION_PARAM;
			params_[n++] = distributionName_;
			params_[n++] = VERSION_PARAM;
			params_[n++] = versionName_;
			params_[n++] = "language";
			params_[n++] = version;
			params_[n++] = UDID_PARAM;
			params_[n++] = userId;
			params_[n++] = MODEL_PARAM;
			params_[n++] = device;
			params_[n++] = SYSTEM_PARAM;
			params_[n++] = os;
			if (operator != null) {
				params_[n++] = NETWORK_PARAM;
				params_[n++] = operator;
			}
			// Clearing the token first keeps a stale token out of the request and makes
			// isSessionValid false until the reply arrives.
			sessionToken = null;
			request_(STATUS_REGISTERING, "/auth/session", "GET",
				params_, n / 2);
		}
	}

	public final void requestLeaderboard(int mode, int scope) {
		int n = 0;
		// A mode of 0 or less leaves the mode out; the scope is always sent.
		if (mode > 0) {
			params_[n++] = MODE_PARAM;
			params_[n++] = String.valueOf(mode);
		}
		params_[n++] = SCOPE_PARAM;
		params_[n++] = String.valueOf(scope);
		request_(STATUS_LEADERBOARD_LOADING, "/me/leaderboard",
			"GET", params_, n / 2);
	}

	public final void writeState(DataStream out) {
		// A leading byte, then the fields in the order readState reads them; the social block is
		// written only at state 3.
		out.writeByte(0);
		out.writeIntArray(pendingScores_);
		out.writeString(appKey);
		out.writeString(sessionToken);
		out.writeLong(sessionExpiry);
		out.writeString(playerId_);
		out.writeString(playerName_);
		out.writeLong(lastSyncTime);
		out.writeByte(loginState_);
		if (loginState_ == 3) {
			out.writeString(facebookId_);
			out.writeString(facebookName_);
			out.writeString(facebookFirstName_);
			facebook_.writeTo(out);
		}
	}

	/**
	 * Sends the pending score for mode i and returns true, or returns false when none is waiting.
	 * The mode and value are kept for the completion handler, which clears the pending slot.
	 */
	public final boolean submitScore(int i) {
		int value = pendingScores_[i];
		if (value > 0) {
			int n = 0;
			params_[n++] = MODE_PARAM;
			params_[n++] = String.valueOf(i);
			params_[n++] = VALUE_PARAM;
			params_[n++] = String.valueOf(value);
			currentMode = i;
			currentValue = value;
			request_(STATUS_RANKING_SUBMITTING, "/me/leaderboard", "POST",
				params_, n / 2);
			return true;
		}
		return false;
	}

	public final String getPlayerName() {
		return playerName_;
	}

	public final void requestFriends(int leaderboardId) {
		int n = 0;
		if (leaderboardId > 0) {
			params_[n++] = MODE_PARAM;
			params_[n++] = String.valueOf(leaderboardId);
		}
		request_(STATUS_FRIENDS_LOADING, "/me/friends", "GET",
			params_, n / 2);
	}

	/**
	 * Like requestLeaderboard but against the friends list, always filtered to top10; the reply is
	 * parsed by parseEntries_.
	 */
	public final void requestFriendScores(int leaderboardId, int scope) {
		int n = 0;
		if (leaderboardId > 0) {
			params_[n++] = MODE_PARAM;
			params_[n++] = String.valueOf(leaderboardId);
		}
		params_[n++] = SCOPE_PARAM;
		params_[n++] = String.valueOf(scope);
		params_[n++] = FILTER_PARAM;
		params_[n++] = TOP10_PARAM_VALUE;
		request_(STATUS_FRIEND_SCORES_LOADING, "/me/friends",
			"GET", params_, n / 2);
	}

	public final void touchSyncTime() {
		lastSyncTime = Platform.now();
	}

	/**
	 * Needs a valid session; without one, MSG_NEWS_FAILED is sent at once.
	 */
	public final void requestNews() {
		if (!isSessionValid()) {
			dispatchEvent(MSG_NEWS_FAILED, null);
		} else {
			request_(STATUS_NEWS_LOADING, "/me/news", "GET",
				params_, 0);
		}
	}

	public final String getFacebookName() {
		return facebookName_;
	}

	public final String getFacebookFirstName() {
		return facebookFirstName_;
	}

	/**
	 * Needs both state 3 and a live facebook_ login.
	 */
	public final boolean isPublishAllowed() {
		return loginState_ == 3 && facebook_.isLoggedIn();
	}

	/**
	 * No session asks for authentication, and existing rights answer MSG_PUBLISH_AUTHORIZED at
	 * once. Otherwise the state resets to 0 and the login dialog starts, and its result comes back
	 * through onEvent's facebook_ branch.
	 */
	public final void requestPublish() {
		if (!isSessionValid()) {
			dispatchEvent(MSG_AUTHENTICATE_REQUIRED, null);
		} else if (isPublishAllowed()) {
			dispatchEvent(MSG_PUBLISH_AUTHORIZED, null);
		} else {
			loginState_ = 0;
			facebook_.startDialog("publish_stream,offline_access");
		}
	}

	/**
	 * Clears only the social identity; the game session token and the player name stay.
	 */
	public final void logout() {
		loginState_ = 0;
		facebookId_ = null;
		facebookName_ = null;
		facebookFirstName_ = null;
		accessToken_ = null;
		facebook_.logout();
	}

	/**
	 * 0 is none, 1 is looking up the social user, 2 is registering the agent, and 3 is linked and
	 * allowed to publish.
	 */
	private int loginState_;

	/**
	 * Set only by readState; 0 means no expiry.
	 */
	private long sessionExpiry;

	/**
	 * Mode and value of the submission in flight; a second submitScore before the reply overwrites
	 * them.
	 */
	private int currentMode;

	private int currentValue;

	private String pendingName;

	/**
	 * News items with timestamps at or before this count as seen.
	 */
	private long lastSyncTime;

	private LoginSession facebook_;

	private String facebookId_;

	private String facebookName_;

	private String facebookFirstName_;

	private String accessToken_;

	private String playerName_;

	private String playerId_;

	/**
	 * The buildKey that was current when sessionToken was issued.
	 */
	private String appKey;

	private String sessionToken;

	private String projectName_;

	private String productName_;

	private String distributionName_;

	private String versionName_;

	/**
	 * productName-distributionName-versionName, e.g. "p-d-1" for p, d and 1.
	 */
	private String buildKey;

	private static final String PROJECT_PARAM = "project";

	private static final String PRODUCT_PARAM = "product";

	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	private static final String SYSTEM_PARAM = "system";

	/**
	 * Shared by every request: each call refills it from index 0 and passes a pair count, so stale
	 * entries past that count are ignored. 20 slots hold ten pairs.
	 */
	private final static String[] params_ = new String[20];

	/**
	 * One slot per mode, 0 to 3. maxScores_ holds the best accepted score and pendingScores_ the one
	 * waiting to be sent.
	 */
	private static int[] maxScores_ = new int[4];

	private static int[] pendingScores_ = new int[4];

	public SocialSession(String projectName, String productName,
		String distributionName, String versionName) {
		instance = this;
		projectName_ = projectName;
		productName_ = productName;
		distributionName_ = distributionName;
		versionName_ = versionName;
		buildKey = productName + "-" + distributionName + "-" + versionName;
		// Listening here routes the login session's events into the first branch of onEvent.
		facebook_ = Platform.createLoginSession(FACEBOOK_APP_ID);
		facebook_.addListener(this);
	}

	/**
	 * rank is the position in the reply, starting at 0. The entry whose "uid" is facebookId_ is the
	 * player's; with nobody signed in (facebookId_ null) no entry is.
	 */
	private ScoreEntry[] parseEntries_(ObjectList list) {
		ScoreEntry[] rankings = new ScoreEntry[list.size()];
		for (int i = 0; i < rankings.length; ++i) {
			HashMapTable map = (HashMapTable) list.get(i);
			String userId = CodeTable.getString(map, "uid",
				null);
			String name = CodeTable.getString(map, "name", null);
			int delta = CodeTable.getInt(map, "time", 0);
			int score = CodeTable
				.getInt(map, "score", 0);
			ScoreEntry entry = new ScoreEntry();
			if (facebookId_ != null && facebookId_.equals(userId)) {
				entry.isSelf = true;
			}
			entry.userId = userId;
			entry.time = delta;
			entry.rank = i;
			entry.score = score;
			entry.name = name;
			rankings[i] = entry;
		}
		return rankings;
	}

	private void request_(int status, String path, String method, String[] params,
		int n) {
		// n arrives as a pair count and becomes a slot index: with one pair (n = 1), the session
		// pair lands in slots 2 and 3, and then n / 2 = 2 pairs go out.
		n *= 2;
		// the session token is sent along with every request once known
		if (sessionToken != null && sessionToken.length() > 0) {
			params[n++] = SESSION_PARAM;
			params[n++] = sessionToken;
		}
		// Every path goes to the same server over HTTPS; any method other than GET is sent as a
		// POST.
		String url = "https://" + SERVER_NAME + path;
		GraphRequest request = null;
		if ("GET".equals(method)) {
			request = Platform.createDownloadTask(HttpRequest.get(url, params,
				n / 2), new HttpResponse());
		} else {
			request = Platform.createDownloadTask(HttpRequest.post(url, params,
				n / 2), new HttpResponse());
		}
		// The status set here is what onEvent switches on when the request finishes or fails.
		request.setStatus(status);
		request.addListener(this);
		request.execute();
	}
}
