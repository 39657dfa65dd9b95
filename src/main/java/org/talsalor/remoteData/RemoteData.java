package org.talsalor.remoteData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.dalvibex.json.JSONObject;
import org.dalvibex.json.parser.JSONParser;
import org.dalvibex.rest.RestClient;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.Pair;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.sync.ImportScoresFromDIHQCaller;

/**
 * The program's link to the DI headquarters web service (DIHQ).
 * <p>
 * All state is shared by every instance: the login, the chosen affiliate and tournament, and
 * the data already fetched for that tournament. Callers just create a RemoteData whenever they
 * need one. A call that needs a login asks for the DI email and password with the
 * AuthenticationDialog (again, with a message, when DIHQ refuses them), and a call that needs a
 * tournament lets the user pick one with the TournamentSelectionDialog. Cancel in either dialog
 * ends the call with an OperationCancelledException.
 * <p>
 * Each service is found at the DMSUrlsPrefix preference followed by its name: login, affiliates,
 * tournaments, teams, advancement, ic_challenges, appraisers, assignments, scores, deductions,
 * team_statuses, tournament_results and certified_winners. Every request but the login carries
 * the login token as the parameter "token", and the tournament's "tourn_id" where it concerns a
 * tournament. DIHQ answers in JSON; expected errors come back as HTTP 400 with an "error" text.
 * DIHQ uses the challenge letter "PO" for the program's challenge "P".
 */
public class RemoteData
{
	/**
	 * Static on purpose: every RemoteData shares the same login, tournament and fetched data.
	 */
	private static String username = null;
	private static String password = null;
	private static String token = null;

	private static String affiliateId = null;
	private static ArrayList<Map<String,String>> tournamentList = null;
	private static Map<String,String> tournamentData = null;

	private static ArrayList<Map<String,Object>> teamData = null;
	private static Map<?,?> advancement = null;
	private static Map<Pair<String,String>,Problem> icProblems = null;
	private static ArrayList<Map<String,String>> appraisers = null;
	private static ArrayList<Map<String,String>> assignments = null;

	public RemoteData()
	{
	}

	/**
	 * Forgets the chosen affiliate and tournament and all data fetched for them. The login is kept.
	 */
	public static void resetTournamentInfo()
	{
		affiliateId = null;
		tournamentList = null;
		setTournamentData(null);
	}

	/**
	 * Makes the given entry of the tournament list the current tournament.
	 *
	 * @param t	tournament, as returned by getTournamentList()
	 */
	public static void setTournamentData(Map<String,String> t)
	{
		// Everything fetched belongs to one tournament, so it is all dropped here. Otherwise
		// another tournament's teams or scores would be served from the cache.
		tournamentData = t;
		teamData = null;
		advancement = null;
		icProblems = null;
		appraisers = null;
		assignments = null;
	}

	/**
	 * @return	the DI email of the last login attempt, or null
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @return	the password of the last login attempt, or null
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return	the address DIHQ's services are found under (the DMSUrlsPrefix preference)
	 */
	public String getDMSUrlsPrefix()
	{
		return Prefs.getStringProperty(PrefName.DMS_URLS_PREFIX, "");
	}

	////////////////////////////////////////////////////////////////////////////////
	// Affiliates and tournaments
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return	the affiliates the logged-in user may work for ("id", "name")
	 */
	public ArrayList<Map<String,String>> getMyAffiliates() throws Exception
	{
		return toStringMaps(get("affiliates", new HashMap<String,String>()));
	}

	/**
	 * Chooses the affiliate whose tournaments are listed. DIHQ answers HTTP 400 when the user has
	 * no tournaments in it.
	 *
	 * @param affiliate	an entry of getMyAffiliates()
	 * @return	true when the affiliate's tournament list was loaded
	 */
	public boolean setAffiliateData(Map<String,String> affiliate) throws Exception
	{
		// The value is passed through String.valueOf, so a missing id becomes the text "null"
		// rather than null.
		affiliateId = String.valueOf(affiliate.get("id"));
		// affiliateId is never null at this point, so this returns true unless the request throws.
		return getTournamentList(true) != null;
	}

	/**
	 * @param reload	fetch the list again even if it was fetched before
	 * @return	the tournaments of the chosen affiliate, or null if no affiliate was chosen
	 */
	public ArrayList<Map<String,String>> getTournamentList(boolean reload) throws Exception
	{
		if (affiliateId == null)
			return null;
		if (reload || (tournamentList == null))
		{
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("affiliate_id", affiliateId);
			tournamentList = toStringMaps(get("tournaments", params));
		}
		return tournamentList;
	}

	public String getAffiliateId()
	{
		return affiliateId;
	}

	public String getTournamentId()
	{
		return (tournamentData == null) ? null : tournamentData.get("tourn_id");
	}

	/**
	 * @return	true once a tournament has been chosen
	 */
	public boolean isInitialized()
	{
		return tournamentData != null;
	}

	/**
	 * Returns the current tournament ("tourn_id", "name", "location", "days", "event_date"),
	 * letting the user log in and choose one first if needed.
	 */
	public Map<String,String> getTournamentData() throws Exception
	{
		// A null from the dialog ends the call with DITournamentListFailedException.
		if ((tournamentData == null) && (new TournamentSelectionDialog().selectTournament() == null))
			throw new DITournamentListFailedException();
		return tournamentData;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Tournament data
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return	the tournament's teams, or null if it has none. "tc_day" and "ic_day" are Longs,
	 * 			the other values Strings.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Map<String,Object>> getTeamData() throws Exception
	{
		if (teamData == null)
		{
			List<?> teams = (List<?>) get("teams", tournamentParams());
			// An empty list leaves teamData null, so the next call asks DIHQ again, and
			// teamDataExists() stays false.
			if (!teams.isEmpty())
				teamData = new ArrayList<Map<String,Object>>((List<Map<String,Object>>) teams);
		}
		return teamData;
	}

	public void resetTeamData()
	{
		teamData = null;
	}

	public boolean teamDataExists()
	{
		return teamData != null;
	}

	/**
	 * @return	how teams advance: "LEVEL", "CHALLENGE" or "CHAL_LEV"
	 */
	public String getAdvanceBy() throws Exception
	{
		return (String) getAdvancement().get("advance_by");
	}

	public boolean getAdvanceByPlace() throws Exception
	{
		// A missing or non-boolean "by_place" counts as false.
		return Boolean.TRUE.equals(getAdvancement().get("by_place"));
	}

	/**
	 * @return	the places that advance ("1, 2"), by level, challenge letter or "letter-level"
	 */
	public Map<String,String> getAdvancementRules() throws Exception
	{
		return toStringMap((Map<?,?>) getAdvancement().get("rules"));
	}

	private Map<?,?> getAdvancement() throws Exception
	{
		if (advancement == null)
			advancement = (Map<?,?>) get("advancement", tournamentParams());
		return advancement;
	}

	/**
	 * Returns the Instant Challenge each challenge/level uses, keyed by (challenge code, level
	 * abbreviation). Instant Challenges this program doesn't know are left out.
	 *
	 * @param refresh	fetch them again even if they were fetched before
	 */
	public Map<Pair<String,String>,Problem> getICProblems(boolean refresh) throws Exception
	{
		if (refresh || (icProblems == null))
		{
			Map<Pair<String,String>,Problem> map = new HashMap<Pair<String,String>,Problem>();
			for (Map<String,String> ic : toStringMaps(get("ic_challenges", tournamentParams())))
			{
				// The key uses the program's challenge code and an upper-case level, e.g. ("po",
				// "e") becomes ("P", "E"). This lets it match the program's own codes.
				Pair<String,String> key = new Pair<String,String>(localCode(ic.get("letter")), ic.get("sp_level").toUpperCase());
				// A duplicate aborts the whole fetch, and the icProblems fetched earlier stay in
				// place.
				if (map.containsKey(key))
				{
					Utils.showErrorMessage("DIHQ assigns more than one Instant Challenge to " + key.getFirst() + " " + key.getSecond() + ".");
					throw new MultipleICChallengesFoundException();
				}
				// The name is tried as a problem name and then as a display name. An IC known by
				// neither is left out without a message.
				Problem p = Problem.findProblem(ic.get("ic_name"));
				if (p == null)
					p = Problem.findProblemByDisplayName(ic.get("ic_name"));
				if (p != null)
					map.put(key, p);
			}
			icProblems = map;
		}
		return icProblems;
	}

	public ArrayList<Map<String,String>> getAppraisers() throws Exception
	{
		return getAppraisers(false);
	}

	/**
	 * @param refresh	fetch them again even if they were fetched before
	 * @return	the tournament's appraisers ("id", "firstname", "lastname", "nickname", "email",
	 * 			"job", "kind", "letter", "sp_level")
	 */
	public ArrayList<Map<String,String>> getAppraisers(boolean refresh) throws Exception
	{
		if (refresh || (appraisers == null))
			appraisers = toStringMaps(get("appraisers", tournamentParams()));
		return appraisers;
	}

	/**
	 * @param refresh	fetch them again even if they were fetched before
	 * @return	the score items each appraiser scores ("appr_id", "score_id", "kind", "letter",
	 * 			"sp_level")
	 */
	public ArrayList<Map<String,String>> getAssignments(boolean refresh) throws Exception
	{
		if (refresh || (assignments == null))
			assignments = toStringMaps(get("assignments", tournamentParams()));
		return assignments;
	}

	/**
	 * @return	the score items (their index as the key) the appraiser scores
	 */
	public Map<String,String> getAssignments(Appraiser a) throws Exception
	{
		return getAssignments(a.getDIHQId());
	}

	/**
	 * @param dihqApprId	DIHQ id of the appraiser
	 * @return	the score items (their index as the key) the appraiser scores
	 */
	public Map<String,String> getAssignments(String dihqApprId) throws Exception
	{
		Map<String,String> items = new HashMap<String,String>();
		for (Map<String,String> assignment : getAssignments(false))
			if (assignment.get("appr_id").equals(dihqApprId))
				items.put(assignment.get("score_id"), assignment.get("kind"));
		return items;
	}

	/**
	 * @return	all scores of the tournament ("letter", "sp_level", "kind", "di_no", "score_id",
	 * 			"appr_id", "score")
	 */
	public ArrayList<Map<String,String>> getScores(ImportScoresFromDIHQCaller progress) throws Exception
	{
		progress.updateImportProgress(0, 1, "Retrieving scores from DIHQ");
		return toStringMaps(get("scores", tournamentParams()));
	}

	/**
	 * @return	the scores of one challenge/level, TC or IC
	 */
	public ArrayList<Map<String,String>> getScores(ProbDiv pd, boolean isTC) throws Exception
	{
		// tournamentParams() builds a new map on each call, so the extra parameters don't reach
		// other requests.
		Map<String,String> params = tournamentParams();
		params.put("letter", dihqCode(pd.getProblem().getCode()));
		params.put("sp_level", pd.getLevelInfo().getAbbr());
		params.put("kind", isTC ? "tc" : "ic");
		return toStringMaps(get("scores", params));
	}

	/**
	 * @return	all deductions of the tournament ("letter", "sp_level", "kind", "di_no",
	 * 			"score_id", "amt", "method", "reason")
	 */
	public ArrayList<Map<String,String>> getDeductions() throws Exception
	{
		return toStringMaps(get("deductions", tournamentParams()));
	}

	/**
	 * @return	the status of each team ("di_no", "scoring_status")
	 */
	public ArrayList<Map<String,String>> getTeamStatuses() throws Exception
	{
		return toStringMaps(get("team_statuses", tournamentParams()));
	}

	/**
	 * Sends the tournament results, replacing those sent before.
	 *
	 * @param teams	the teams, in rank order within each challenge/level
	 * @return	DIHQ's answer: "status" is "ok" when they were stored, else "result" says why
	 */
	public HashMap<String,String> postTournamentResults(List<Team> teams) throws Exception
	{
		Map<String,String> form = tournamentParams();
		form.put("results", toJSON(teams));
		// DIHQ's answer must be a JSON object; any other answer fails the cast.
		return toStringMap((Map<?,?>) post("tournament_results", form));
	}

	/**
	 * Sends the certified winners.
	 *
	 * @param teams	the teams going on, in rank order within each challenge/level
	 * @return	DIHQ's answer: "status" is "success" when they were stored, else "result" says why
	 */
	public HashMap<String,String> putResults(List<Team> teams) throws Exception
	{
		Map<String,String> form = tournamentParams();
		form.put("winners", toJSON(teams));
		return toStringMap((Map<?,?>) post("certified_winners", form));
	}

	////////////////////////////////////////////////////////////////////////////////
	// Requests
	////////////////////////////////////////////////////////////////////////////////
	private Object get(String service, Map<String,String> params) throws Exception
	{
		return request(service, params, false);
	}

	private Object post(String service, Map<String,String> form) throws Exception
	{
		return request(service, form, true);
	}

	/**
	 * Calls a service with the login token, logging in first if needed. When DIHQ no longer
	 * accepts the token (its answer has "relogin": true), it asks for the login again once.
	 */
	private Object request(String service, Map<String,String> params, boolean post) throws Exception
	{
		// msg stays null on the first pass. After a "relogin" answer it is set, so a second
		// "relogin" answer is thrown instead of looping.
		String msg = null;
		while (true)
		{
			login(msg);
			// This puts the token into the caller's map. It is put again on each pass, so a retry
			// carries the new token.
			params.put("token", token);
			try {
				RestClient rc = new RestClient();
				String answer = post ? rc.doPost(url(service), params) : rc.doGet(url(service), params);
				return new JSONParser().parse(answer);
			} catch (RestClientHTTPException e) {
				// Only an HTTP error whose payload has "relogin": true leads to a new login. Every
				// other failure goes to the caller.
				if ((msg != null) || (e.getPayload() == null) || !Boolean.TRUE.equals(e.getPayload().get("relogin")))
					throw e;
				// Clearing the token makes login() ask for the email and password again.
				token = null;
				msg = "Your DI login has expired. Please log in again.";
			}
		}
	}

	/**
	 * Asks for the DI email and password until DIHQ accepts them, unless already logged in.
	 *
	 * @param msg	message to show in the dialog the first time, or null
	 */
	private void login(String msg) throws Exception
	{
		// The dialog is shown again until a token is obtained. Cancel ends the call with
		// OperationCancelledException. Errors other than a refused login propagate, and the token
		// stays null.
		while (token == null)
		{
			Map<String,String> credentials = new AuthenticationDialog(null).authenticate(msg);
			// Kept even when DIHQ refuses them, so getUsername() and getPassword() return the last
			// attempt.
			username = credentials.get("username");
			password = credentials.get("password");
			try {
				token = requestToken(username, password);
			} catch (DIAuthenticationFailedException e) {
				msg = "Authentication failed. Please check your email and password.";
			}
		}
	}

	private String requestToken(String email, String passwd) throws Exception
	{
		HashMap<String,String> form = new HashMap<String,String>();
		form.put("email", email);
		form.put("passwd", passwd);
		form.put("format", "json");
		try {
			Map<?,?> answer = (Map<?,?>) new JSONParser().parse(new RestClient().doPost(url("login"), form));
			// An answer without "token" leaves the token null, so login() shows the dialog again
			// with the same message.
			return (String) answer.get("token");
		} catch (RestClientHTTPException e) {
			// DIHQ answers a bad email or password with HTTP 400. Any other status is passed on
			// unchanged.
			if (e.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST)
				throw new DIAuthenticationFailedException();
			throw e;
		}
	}

	private URL url(String service) throws Exception
	{
		String prefix = getDMSUrlsPrefix();
		// A prefix of "a/b" and a prefix of "a/b/" both give "a/b/login".
		return new URL(prefix.endsWith("/") ? prefix + service : prefix + "/" + service);
	}

	private Map<String,String> tournamentParams() throws Exception
	{
		Map<String,String> params = new HashMap<String,String>();
		// This needs a current tournament, so it may open the login and tournament dialogs first.
		params.put("tourn_id", getTournamentData().get("tourn_id"));
		return params;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Conversions
	////////////////////////////////////////////////////////////////////////////////
	private static ArrayList<Map<String,String>> toStringMaps(Object list)
	{
		ArrayList<Map<String,String>> maps = new ArrayList<Map<String,String>>();
		for (Object o : (List<?>) list)
			maps.add(toStringMap((Map<?,?>) o));
		return maps;
	}

	private static HashMap<String,String> toStringMap(Map<?,?> map)
	{
		HashMap<String,String> strings = new HashMap<String,String>();
		for (Map.Entry<?,?> e : map.entrySet())
			strings.put(String.valueOf(e.getKey()), (e.getValue() == null) ? null : String.valueOf(e.getValue()));
		return strings;
	}

	/** DIHQ's challenge letter for a challenge code */
	private static String dihqCode(String code)
	{
		// Only "P" differs between the two sides; localCode() is its reverse.
		return code.equals("P") ? "PO" : code;
	}

	/** The challenge code for a DIHQ challenge letter */
	private static String localCode(String letter)
	{
		// The comparison ignores case and the result is upper-case, so "po" and "PO" both give
		// "P".
		return letter.equalsIgnoreCase("PO") ? "P" : letter.toUpperCase();
	}

	/**
	 * The teams as a JSON array, one object per team: "letter", "sp_level", "di_no", "rank",
	 * "tie", "to_go_on".
	 */
	@SuppressWarnings("unchecked")
	private static String toJSON(List<Team> teams)
	{
		StringBuffer json = new StringBuffer();
		for (Team t : teams)
		{
			JSONObject o = new JSONObject();
			o.put("letter", dihqCode(t.getProblem().getCode()));
			o.put("sp_level", t.getProbDiv().getLevelInfo().getAbbr());
			o.put("di_no", t.getPassportString());
			o.put("rank", t.getRank());
			o.put("tie", t.isTie());
			o.put("to_go_on", t.isToGoOn());
			// "[" goes before the first object and "," before each later one. An empty list gives
			// "[]".
			json.append((json.length() == 0) ? "[" : ",");
			json.append(o.toJSONString());
		}
		return (json.length() == 0) ? "[]" : json.append("]").toString();
	}
}
