/*
 * A stand-in for the DI headquarters web service (DIHQ), for running the program here.
 *
 * It serves the services the program's org.talsalor.remoteData.RemoteData calls, from the data
 * file dihq-data.json (accounts, affiliates and tournaments with their teams, advancement rules,
 * IC assignments, appraisers, score assignments, scores, deductions and team statuses). The file
 * is read again on every request, so edits show at the next request. What the program sends
 * (tournament results, certified winners) is stored in dihq-results.json next to the data file.
 * It listens on 127.0.0.1 only.
 *
 * Start it from the project directory, once target/dini.jar is built:
 *
 *     java -cp target/dini.jar stubs/dihq/DihqServer.java [port] [datafile]
 *
 * (port 8766 and stubs/dihq/dihq-data.json unless given; port 0 picks a free port) and point the
 * program at it with the preference DMSUrlsPrefix = http://127.0.0.1:<port>/
 *
 * Services (the last part of the path; what comes before it is ignored):
 *   POST login               email, passwd          -> {"status":"success","token":...}
 *   GET  affiliates          token                  -> the account's affiliates
 *   GET  tournaments         token, affiliate_id    -> the affiliate's tournaments
 *   GET  teams, advancement, ic_challenges, appraisers, assignments, deductions, team_statuses
 *                            token, tourn_id        -> that part of the tournament
 *   GET  scores              token, tourn_id [, letter, sp_level, kind]
 *   POST tournament_results  token, tourn_id, results (JSON array)  -> {"status":"ok"}
 *   POST certified_winners   token, tourn_id, winners (JSON array)  -> {"status":"success"}
 * Refusals are HTTP 400 with {"error":...}; an unknown token adds "relogin":true.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.dalvibex.json.JSONObject;
import org.dalvibex.json.parser.JSONParser;

@SuppressWarnings("unchecked")
public class DihqServer
{
	/** The lists of a tournament the services hand out as they are */
	private static final String[] TOURNAMENT_LISTS = {
		"teams", "ic_challenges", "appraisers", "assignments", "deductions", "team_statuses" };

	private static File dataFile;
	private static File resultsFile;

	/** login token -> email of the account */
	private static final Map<String,String> tokens = new ConcurrentHashMap<String,String>();

	/** An expected error: answered with HTTP 400 */
	private static class Refusal extends Exception
	{
		private static final long serialVersionUID = 1L;
		boolean relogin;

		Refusal(String message)
		{
			this(message, false);
		}

		Refusal(String message, boolean relogin)
		{
			super(message);
			this.relogin = relogin;
		}
	}

	public static void main(String[] args) throws Exception
	{
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8766;
		dataFile = new File((args.length > 1) ? args[1] : "stubs/dihq/dihq-data.json").getAbsoluteFile();
		resultsFile = new File(dataFile.getParentFile(), "dihq-results.json");
		if (!dataFile.canRead())
			throw new IOException("Cannot read " + dataFile);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", DihqServer::handle);
		server.start();
		System.out.println("DIHQ stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.out.println("Data: " + dataFile + "  Results: " + resultsFile);
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		Object answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String service = path.substring(path.lastIndexOf('/') + 1);
			answer = answer(service, params(exchange));
		} catch (Refusal r) {
			status = 400;
			answer = error(r.getMessage(), r.relogin);
		} catch (Exception e) {
			status = 400;
			answer = error("DIHQ stand-in: " + e, false);
		}
		System.out.println(new Date() + " " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + status);

		byte[] body = toJSON(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static Object answer(String service, Map<String,String> params) throws Exception
	{
		Map<?,?> data = readJSON(dataFile);

		if (service.equals("login"))
			return login(data, params);

		Map<?,?> account = account(data, tokens.get(String.valueOf(params.get("token"))));
		if (account == null)
			throw new Refusal("You are not logged in to DIHQ.", true);

		switch (service) {
		case "affiliates": {
			List<Object> affiliates = new ArrayList<Object>();
			for (Object a : list(data, "affiliates"))
				if (contains(list(account, "affiliates"), ((Map<?,?>) a).get("id")))
					affiliates.add(a);
			return affiliates;
		}
		case "tournaments": {
			String affiliateId = params.get("affiliate_id");
			if (!contains(list(account, "affiliates"), affiliateId))
				throw new Refusal("You have no access to affiliate " + affiliateId + ".");
			List<Object> tournaments = new ArrayList<Object>();
			for (Object o : list(data, "tournaments"))
			{
				Map<?,?> t = (Map<?,?>) o;
				if (String.valueOf(t.get("affiliate_id")).equals(affiliateId))
				{
					JSONObject entry = new JSONObject();
					for (Map.Entry<?,?> e : t.entrySet())
						if (!(e.getValue() instanceof List) && !(e.getValue() instanceof Map))
							entry.put(e.getKey(), e.getValue());
					tournaments.add(entry);
				}
			}
			if (tournaments.isEmpty())
				throw new Refusal("There are no tournaments for affiliate " + affiliateId + ".");
			return tournaments;
		}
		case "advancement": {
			Object advancement = tournament(data, account, params).get("advancement");
			if (advancement == null)
				throw new Refusal("There are no advancement rules for this tournament.");
			return advancement;
		}
		case "scores": {
			List<Object> scores = new ArrayList<Object>();
			for (Object s : list(tournament(data, account, params), "scores"))
				if (matches((Map<?,?>) s, params, "letter") && matches((Map<?,?>) s, params, "sp_level")
						&& matches((Map<?,?>) s, params, "kind"))
					scores.add(s);
			return scores;
		}
		case "tournament_results":
			store(tournament(data, account, params), "tournament_results", params.get("results"));
			return status("ok");
		case "certified_winners":
			store(tournament(data, account, params), "certified_winners", params.get("winners"));
			return status("success");
		default:
			for (String name : TOURNAMENT_LISTS)
				if (name.equals(service))
					return list(tournament(data, account, params), service);
			throw new Refusal("Unknown service: " + service);
		}
	}

	private static Object login(Map<?,?> data, Map<String,String> params) throws Refusal
	{
		Map<?,?> account = account(data, params.get("email"));
		if ((account == null) || !String.valueOf(account.get("passwd")).equals(params.get("passwd")))
			throw new Refusal("Unknown email address or wrong password.");
		String token = UUID.randomUUID().toString();
		tokens.put(token, params.get("email"));
		JSONObject answer = status("success");
		answer.put("token", token);
		return answer;
	}

	/** The account with the given email, or null */
	private static Map<?,?> account(Map<?,?> data, String email)
	{
		for (Object a : list(data, "accounts"))
			if (String.valueOf(((Map<?,?>) a).get("email")).equalsIgnoreCase(String.valueOf(email)))
				return (Map<?,?>) a;
		return null;
	}

	/** The tournament named by the tourn_id parameter, if the account may see it */
	private static Map<?,?> tournament(Map<?,?> data, Map<?,?> account, Map<String,String> params) throws Refusal
	{
		for (Object o : list(data, "tournaments"))
		{
			Map<?,?> t = (Map<?,?>) o;
			if (String.valueOf(t.get("tourn_id")).equals(params.get("tourn_id"))
					&& contains(list(account, "affiliates"), t.get("affiliate_id")))
				return t;
		}
		throw new Refusal("You have no access to tournament " + params.get("tourn_id") + ".");
	}

	/** Keeps what the program sent for a tournament in the results file, replacing what it sent before */
	private static synchronized void store(Map<?,?> tournament, String what, String json) throws Exception
	{
		Object sent = new JSONParser().parse(json);
		Map<Object,Object> results = resultsFile.exists() ? cast(readJSON(resultsFile)) : new JSONObject();
		String id = String.valueOf(tournament.get("tourn_id"));
		Map<Object,Object> forTournament = (results.get(id) == null) ? new JSONObject() : cast((Map<?,?>) results.get(id));
		forTournament.put("name", tournament.get("name"));
		forTournament.put(what, sent);
		forTournament.put(what + "_received", new Date().toString());
		results.put(id, forTournament);
		Files.write(resultsFile.toPath(), toJSON(results).getBytes(StandardCharsets.UTF_8));
	}

	////////////////////////////////////////////////////////////////////////////////
	// Helpers
	////////////////////////////////////////////////////////////////////////////////
	private static Map<?,?> readJSON(File f) throws Exception
	{
		return (Map<?,?>) new JSONParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	private static Map<Object,Object> cast(Map<?,?> map)
	{
		return (Map<Object,Object>) map;
	}

	private static List<?> list(Map<?,?> map, String key)
	{
		Object o = map.get(key);
		return (o instanceof List) ? (List<?>) o : new ArrayList<Object>();
	}

	/** Whether the list holds the value, numbers and text alike */
	private static boolean contains(List<?> list, Object value)
	{
		for (Object o : list)
			if (String.valueOf(o).equals(String.valueOf(value)))
				return true;
		return false;
	}

	/** Whether the entry matches the parameter, when it is given */
	private static boolean matches(Map<?,?> entry, Map<String,String> params, String key)
	{
		return (params.get(key) == null) || params.get(key).equalsIgnoreCase(String.valueOf(entry.get(key)));
	}

	private static JSONObject status(String status)
	{
		JSONObject o = new JSONObject();
		o.put("status", status);
		return o;
	}

	private static JSONObject error(String message, boolean relogin)
	{
		JSONObject o = status("failure");
		o.put("error", message);
		if (relogin)
			o.put("relogin", Boolean.TRUE);
		return o;
	}

	/** JSON text of an answer: a list of objects or an object */
	private static String toJSON(Object o)
	{
		if (!(o instanceof List))
			return JSONObject.toJSONString((Map<?,?>) o);
		StringBuilder b = new StringBuilder("[");
		for (Object e : (List<?>) o)
			b.append((b.length() > 1) ? "," : "").append(toJSON(e));
		return b.append("]").toString();
	}

	/** The query and form parameters of a request */
	private static Map<String,String> params(HttpExchange exchange) throws IOException
	{
		Map<String,String> params = new HashMap<String,String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			decode(body.toString(StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String s, Map<String,String> params)
	{
		if ((s == null) || s.isEmpty())
			return;
		for (String pair : s.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}
}
