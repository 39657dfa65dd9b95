/*
 * Runs in a fixed order against a DIHQ server process started on a free loopback port and fed the
 * JSON below. The tests share static state: the temporary directory, the preferences that point at
 * the server, and the tournament chosen in the first test, which the second test's import relies
 * on. Each DIHQ call is made through answering, which drives the Swing dialogs the call opens as a
 * user would.
 */
package org.talsalor.remoteData;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.Timer;

import com.sun.net.httpserver.HttpServer;

import org.dalvibex.json.parser.JSONParser;
import org.dalvibex.props.PropIO;
import org.dalvibex.rest.RestClient;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.util.OperationCancelledException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.talsalor.scoring.AppraisedScore;
import org.talsalor.scoring.Challenges;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.LoadingWindow;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.Passport;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.sync.DMSPerformanceTimer;
import org.talsalor.scoring.sync.IcTc;
import org.talsalor.scoring.sync.ImportScoresFromDIHQ;

/**
 * The DIHQ calls against the DIHQ stand-in (stubs/dihq/DihqServer.java), started on a free
 * loopback port with the data below: the login and tournament choice first, then the score import;
 * last, how a call reads a server's plain-text answers.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RemoteDataTest {
	/**
	 * The directory is shared by all tests and holds the server's data file and log, the
	 * preferences directory and the challenge-level file; it is also set as the data directory.
	 */
	@TempDir
	static File dir;

	/**
	 * The server is started in startDihq and destroyed in stopDihq.
	 */
	private static Process dihq;

	/**
	 * The tournament has two level-A EL teams. The second team's "dropped" status is expected to
	 * read as NO_SHOW. The level-B score belongs to a team that is not in the level file written
	 * by the second test.
	 */
	private static final String DATA = """
		{"accounts": [{"email": "director@example.org", "passwd": "dihq", "affiliates": [12]}],
		 "affiliates": [{"id": 12, "name": "Example Affiliate"}, {"id": 13, "name": "Other Affiliate"}],
		 "tournaments": [{"tourn_id": 501, "affiliate_id": 12, "name": "Springfield Regional", "location": "Springfield",
		   "days": "1", "event_date": "2026-03-14 08:00:00",
		   "teams": [
		     {"letter": "A", "sp_level": "EL", "level": "Elementary", "di_no": "123-45101", "org": "Maple Elementary", "team_name": "Gearheads",
		      "managers": "Pat Lee", "location": "Springfield", "tc_day": 1, "tc_time": "09:00:00 AM", "ic_day": 1, "ic_time": "10:30:00 AM", "competitive": "yes"},
		     {"letter": "A", "sp_level": "EL", "level": "Elementary", "di_no": "123-45102", "org": "Oak Street School", "team_name": "",
		      "managers": "Sam Ortiz", "location": "Shelbyville", "tc_day": 1, "tc_time": "09:20:00 AM", "ic_day": 1, "ic_time": "10:45:00 AM", "competitive": "yes"}],
		   "appraisers": [
		     {"id": "1001", "firstname": "Robin", "lastname": "Hale", "nickname": "Robin", "email": "r@example.org", "job": "appr", "kind": "tc", "letter": "A", "sp_level": "EL"},
		     {"id": "1002", "firstname": "Terry", "lastname": "Moss", "nickname": "Terry", "email": "t@example.org", "job": "appr", "kind": "tc", "letter": "A", "sp_level": "EL"},
		     {"id": "1003", "firstname": "Kim", "lastname": "Ford", "nickname": "Kim", "email": "k@example.org", "job": "appr", "kind": "ic", "letter": "A", "sp_level": "EL"}],
		   "assignments": [
		     {"appr_id": "1001", "score_id": "4", "kind": "tc", "letter": "A", "sp_level": "EL"},
		     {"appr_id": "1002", "score_id": "4", "kind": "tc", "letter": "A", "sp_level": "EL"}],
		   "scores": [
		     {"letter": "A", "sp_level": "EL", "kind": "tc", "di_no": "123-45101", "score_id": "4", "appr_id": "1001", "score": "70"},
		     {"letter": "A", "sp_level": "EL", "kind": "tc", "di_no": "123-45101", "score_id": "4", "appr_id": "1002", "score": "74"},
		     {"letter": "A", "sp_level": "EL", "kind": "ic", "di_no": "123-45101", "score_id": "1", "appr_id": "1003", "score": "41"},
		     {"letter": "B", "sp_level": "EL", "kind": "tc", "di_no": "123-45301", "score_id": "4", "appr_id": "1011", "score": "50"}],
		   "deductions": [
		     {"letter": "A", "sp_level": "EL", "kind": "tc", "di_no": "123-45101", "score_id": "4", "amt": "10", "method": "percent", "reason": "Ran over time"}],
		   "team_statuses": [{"di_no": "123-45101", "scoring_status": "competitive"}, {"di_no": "123-45102", "scoring_status": "dropped"}]}]}
		""";

	@BeforeAll
	static void startDihq() throws Exception {
		File data = new File(dir, "dihq-data.json");
		Files.writeString(data.toPath(), DATA);
		File log = new File(dir, "dihq.log");
		// A second JVM runs the server's source file directly on the test class path. Port 0 lets
		// the server pick a free port, and all its output goes to the log file.
		dihq = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "stubs/dihq/DihqServer.java", "0", data.getPath())
				.redirectOutput(log).redirectErrorStream(true).start();
		String url = null;
		for (int i = 0; (url == null) && (i < 300); i++) {
			Thread.sleep(100);
			String out = Files.readString(log.toPath());
			if (out.contains("listening on "))
				url = out.substring(out.indexOf("http"), out.indexOf("/\n", out.indexOf("http")) + 1);
		}
		assertNotNull(url, "the DIHQ stand-in did not start: " + Files.readString(log.toPath()));

		// The property is set before Prefs.initialize so the preferences are read from the
		// temporary directory. The username is preset, so the login dialogs only need a password.
		File prefs = new File(dir, "prefs");
		prefs.mkdir();
		System.setProperty(PropIO.DIPREFS_DIR, prefs.getPath());
		Prefs.initialize();
		Prefs.setProperty(PrefName.DATA_DIRECTORY, dir);
		Prefs.setProperty(PrefName.AUTO_PRINT_SCORES, false);
		Prefs.setProperty(PrefName.DMS_URLS_PREFIX, url);
		Prefs.setProperty(PrefName.DMS_USERNAME, "director@example.org");
	}

	@AfterAll
	static void stopDihq() {
		dihq.destroy();
	}

	/** The labels of each login dialog shown, and the messages of any other dialog */
	private static List<String> logins = new ArrayList<String>();
	/**
	 * Both lists are cleared at the start of each answering call, so after a call they hold only
	 * the dialogs of that call.
	 */
	private static List<String> messages = new ArrayList<String>();

	/**
	 * Makes a DIHQ call, answering its dialogs as the user would: each login with the next of
	 * the passwords (null = Cancel), the tournament selection with OK. Other dialogs are noted
	 * and closed.
	 */
	private static <T> T answering(Callable<T> call, String... passwords) throws Exception {
		// Each window is handled once. The password index is kept in an array so the timer's
		// lambda can advance it.
		Set<Window> answered = new HashSet<Window>();
		int[] next = { 0 };
		logins.clear();
		messages.clear();
		// The call runs on the test thread, while this timer, firing every 100 ms on the event
		// thread, answers the dialogs that the call shows.
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing() || !answered.add(w))
					continue;
				if (w instanceof AuthenticationDialog) {
					logins.add(labels(w));
					// Once the passwords run out, or a null is given, the login is cancelled.
					String password = (next[0] < passwords.length) ? passwords[next[0]++] : null;
					if (password == null) {
						button(w, "Cancel").doClick();
						continue;
					}
					JPasswordField field = find(w, JPasswordField.class);
					field.setText(password);
					// setText produces no key events, so one key release is sent by hand to each
					// of the field's key listeners.
					for (KeyListener l : field.getKeyListeners())
						l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
					button(w, "Authenticate").doClick();
				} else if (w instanceof TournamentSelectionDialog) {
					button(w, "OK").doClick();
				} else if (w instanceof JDialog) {
					messages.add(labels(w));
					w.dispose();
				} else {
					// Windows that are not dialogs are put back, so they are looked at again on a
					// later tick.
					answered.remove(w);
				}
			}
		});
		timer.start();
		try {
			return call.call();
		} finally {
			timer.stop();
		}
	}

	/**
	 * Collects the text of every JLabel, depth first, one per line; the login tests search it for
	 * "Authentication failed".
	 */
	private static String labels(Container c) {
		StringBuffer b = new StringBuffer();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				b.append(((JLabel) child).getText()).append("\n");
			else if (child instanceof Container)
				b.append(labels((Container) child));
		}
		return b.toString();
	}

	/**
	 * Returns the first component of the type found depth first, or null if there is none.
	 */
	private static <C extends Component> C find(Container c, Class<C> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				C found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Matches the button text exactly and returns null if no button has it.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	@Order(1)
	public void theWizardLogsInChoosesTheTournamentAndGetsItsTeams() throws Exception {
		// the wizard's "Import teams from DI website"
		RemoteData.resetTournamentInfo();
		// The first password fails and the second login is cancelled, so the call ends in
		// OperationCancelledException and no tournament is set up.
		assertThrows(OperationCancelledException.class, () -> answering(() -> new RemoteData().getTeamData(), "wrong", null));
		assertEquals(2, logins.size());
		assertFalse(logins.get(0).contains("failed"));
		assertTrue(logins.get(1).contains("Authentication failed"), logins.get(1));
		// The reset at the start of the test ensures no earlier login or tournament choice carries
		// over.
		assertFalse(new RemoteData().isInitialized());

		// The wrong password and then the right one give two login dialogs and no other message.
		ArrayList<Map<String, Object>> teams = answering(() -> new RemoteData().getTeamData(), "wrong", "dihq");
		assertEquals(2, logins.size());
		assertEquals(List.of(), messages);
		assertEquals(2, teams.size());
		Map<String, Object> team = teams.get(0);
		assertEquals("123-45101", team.get("di_no"));
		assertEquals("Maple Elementary", team.get("org"));
		// JSON integers are parsed as Long, so tc_day compares with 1L.
		assertEquals(1L, (Long) team.get("tc_day"));
		RemoteData rd = new RemoteData();
		assertEquals("Springfield Regional", rd.getTournamentData().get("name"));
		assertEquals("12", rd.getAffiliateId());
		// The tournament chosen here is kept in Master, and the import in the next test uses it.
		assertEquals("501", Master.getTournamentId());
	}

	@Test
	@Order(2)
	public void importsTheScoresDeductionsAndStatusesOfALevel() throws Exception {
		// The challenges are read only if they are not loaded yet.
		if (Problem.findProblem("Technical Challenge") == null) {
			LoadingWindow.showLoadingWindow("DI Scoring", "Loading challenges");
			Challenges.readAllChallenges();
			LoadingWindow.hideLoadingWindow();
		}
		Division.getAllDivisions();
		Files.writeString(new File(dir, "Tech_EL.xml").toPath(),
				"<challenge-level mode=\"Detail\" level=\"EL\" tc=\"Technical Challenge\" ic=\"Generic Instant Challenge\">"
				+ "<AppraiserInfo id=\"Robin\" type=\"tc\" which=\"4\" sequence=\"0\" DIHQId=\"1001\"/>"
				+ "<AppraiserInfo id=\"Terry\" type=\"tc\" which=\"4\" sequence=\"1\" DIHQId=\"1002\"/>"
				+ "<AppraiserInfo id=\"Kim\" type=\"ic\" which=\"all\" sequence=\"0\" DIHQId=\"1003\"/>"
				+ "<team><passport>123-45101</passport><school>Maple Elementary</school></team>"
				+ "<team><passport>123-45102</passport><school>Oak Street School</school></team>"
				+ "</challenge-level>");
		// The level file maps each appraiser to its DIHQ id. The two TC appraisers score item 4,
		// and the IC appraiser scores all items.
		ProbDiv pd = ProbDiv.readProbDiv(Problem.findProblem("Technical Challenge"), Division.findDivision("EL"), dir.getPath(), false);

		// as Import Scores does for one level, TC and IC
		StringBuffer mergeMessages = new StringBuffer();
		Map<String, Team> teams = new HashMap<String, Team>();
		for (Team t : pd.getTeams())
			teams.put(t.getPassportString(), t);
		answering(() -> {
			RemoteData rd = new RemoteData();
			DMSPerformanceTimer timer = new DMSPerformanceTimer(mergeMessages);
			// The TC scores are imported first, then the IC scores, and then the team statuses,
			// all under one login.
			pd.importScoresFromDIHQ(rd, mergeMessages, true, timer);
			pd.importScoresFromDIHQ(rd, mergeMessages, false, timer);
			new ImportScoresFromDIHQ(new ProbDiv[] { pd }, IcTc.BOTH, null).updateTeamStatuses(rd.getTeamStatuses(), teams, mergeMessages);
			return null;
		}, "dihq");
		assertEquals(List.of(), messages);

		Team scored = pd.findTeam(new Passport("123-45101"));
		AppraisedScore vehicle = (AppraisedScore) scored.getMainScore(4);
		// Each appraiser's score from the data is found through the appraiser's DIHQ id: 70 and 74
		// for item 4, and 41 for IC item 1.
		assertEquals(70, vehicle.getScore(pd.findAppraiserByDIHQId("1001", true)).getValue());
		assertEquals(74, vehicle.getScore(pd.findAppraiserByDIHQId("1002", true)).getValue());
		AppraisedScore task = (AppraisedScore) scored.getInstantScore(1);
		assertEquals(41, task.getScore(pd.findAppraiserByDIHQId("1003", false)).getValue());
		// The deduction has amount 10 and method "percent", so it is kept as a percentage of item
		// 4.
		assertEquals(10, scored.getDeduction(4, true));
		assertTrue(scored.getDeductions(true)[4].isPercentage());
		// "competitive" reads as OK, and "dropped" reads as NO_SHOW.
		assertEquals(Team.Status.OK, scored.getStatus());
		assertEquals(Team.Status.NO_SHOW, pd.findTeam(new Passport("123-45102")).getStatus());
	}

	@Test
	@Order(3)
	public void aPlainTextAnswerIsReadAsJSONAndAnErrorStatusAsAnErrorWithIt() throws Exception {
		// a server that answers in plain text: 503 under /down, else 200
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every answer is the same plain text with embedded quotes; the status is 503 under /down
		// and 200 otherwise.
		server.createContext("/", x -> {
			byte[] body = "Closed for \"maintenance\"".getBytes();
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/down") ? 503 : 200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		// The base URL is built from the address and port the server actually bound.
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
		try {
			RestClient rc = new RestClient();
			// An error status raises RestClientHTTPException. The exception carries the status
			// code and the plain body as its message, and its payload reports status "failure".
			RestClientHTTPException e = assertThrows(RestClientHTTPException.class, () -> rc.doGet(new URL(base + "down")));
			assertEquals(503, e.getStatusCode());
			assertEquals("Closed for \"maintenance\"", e.getMessage());
			assertEquals("failure", e.getPayload().get("status"));

			// A successful plain-text answer comes back as JSON text with status "success" and the
			// body as its message, with its quotes kept.
			Map<?,?> answer = (Map<?,?>) new JSONParser().parse(rc.doPost(new URL(base + "up"), new HashMap<String,String>()));
			assertEquals("success", answer.get("status"));
			assertEquals("Closed for \"maintenance\"", answer.get("message"));
		} finally {
			server.stop(0);
		}
	}
}
