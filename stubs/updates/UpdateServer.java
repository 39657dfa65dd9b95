/*
 * UpdateServer: a local stand-in for the challenge update server, for trying
 * challenge updates on one machine.
 *
 * It listens on 127.0.0.1 and serves a folder of published files (the
 * <problemSet>.index, the <problemSet>.manifest and the components, as .enc
 * or plain files) under /updates/, the way the update server lays them out.
 * It answers both direct requests (http://127.0.0.1:<port>/updates/...) and
 * proxy-style requests (http://components.example/updates/... sent to it as
 * the JVM's http.proxyHost/http.proxyPort), so the program reaches it through
 * -manifestIndex and the proxy properties alone.
 *
 *     java stubs/updates/UpdateServer.java [port] [folder]
 *
 * Defaults: port 8765 (0 picks a free port), folder = the current directory.
 * Each request is logged on standard output.
 */

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	private static final String PREFIX = "/updates/";
	private static Path served;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		served = new File(args.length > 1 ? args[1] : ".").getCanonicalFile().toPath();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", UpdateServer::serve);
		server.start();
		System.out.println("Serving " + served + " at http://127.0.0.1:" + server.getAddress().getPort() + PREFIX
				+ " (also as proxy for http://components.example" + PREFIX + ")");
	}

	// answer one request with the named file of the folder, or 404
	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		if (ex.getRequestMethod().equals("GET") && path != null && path.startsWith(PREFIX)) {
			Path f = served.resolve(path.substring(PREFIX.length())).normalize();
			if (f.startsWith(served) && Files.isRegularFile(f))
				body = Files.readAllBytes(f);
		}
		int status = body == null ? 404 : 200;
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
