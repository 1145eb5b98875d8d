// Stand-in for the VizieR, NOMAD cone search and CDS Sesame servers, for this machine: an HTTP proxy on loopback answering from stars.csv and objects.csv.
package stubs.catalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives the absolute-URI requests the program sends to its HTTP proxy and answers them by
 * path: VizieR asu-txt, the NOMAD vo_cone.cgi and Sesame nph-sesame. Start: java -cp
 * stubs/src/main/resources stubs/src/main/java/stubs/catalog/CatalogStandInServer.java [port]
 * (default port 8118); the server binds to the loopback address only.
 */
public class CatalogStandInServer {

	private final ServerSocket serverSocket;

	/** id, RA, Dec, B, V, R */
	private final List<String[]> stars = readTable("stars.csv");

	/** name, RA, Dec */
	private final List<String[]> objects = readTable("objects.csv");

	public CatalogStandInServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "catalog-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		CatalogStandInServer server = new CatalogStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8118);
		System.out.println("Catalogue stand-in listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void serve() {
		while (!serverSocket.isClosed()) {
			try (Socket s = serverSocket.accept()) {
				answer(s);
			} catch (IOException e) {
				// a closed server socket ends the loop, a broken connection only this request
			}
		}
	}

	/**
	 * Reads the request line leniently (the program sends characters like '<' unencoded) and
	 * writes one HTTP/1.0 response.
	 */
	private void answer(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
		String[] requestLine = in.readLine().split(" ");
		for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
			// headers are not needed
		}
		String target = requestLine[1].replaceFirst("^https?://[^/]*", "");
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		String query = q < 0 ? "" : target.substring(q + 1);

		String body = null;
		if (path.endsWith("/viz-bin/asu-txt")) {
			body = vizier(params(query));
		} else if (path.endsWith("/vo_cone.cgi")) {
			body = nomad(params(query));
		} else if (path.contains("/nph-sesame")) {
			body = sesame(URLDecoder.decode(query, StandardCharsets.UTF_8));
		}
		byte[] b = (body == null ? "Not found\n" : body).getBytes(StandardCharsets.UTF_8);
		OutputStream out = s.getOutputStream();
		out.write(((body == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK")
				+ "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + b.length + "\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		out.write(b);
		out.flush();
	}

	/**
	 * VizieR asu-txt: -c "RA Dec" in degrees, -c.rm radius in arcmin, Vmag=&lt;limit, -out.max
	 * rows and -out the columns; header lines, a dashed line, then one row per star.
	 */
	private String vizier(Map<String, String> p) {
		String[] c = p.get("-c").trim().split("\\s+");
		double ra = Double.parseDouble(c[0]);
		double dec = Double.parseDouble(c[1]);
		double radius = Double.parseDouble(p.get("-c.rm")) / 60.;
		double vLim = p.containsKey("Vmag") ? Double.parseDouble(p.get("Vmag").replace("<", "").trim()) : 99.;
		int max = p.containsKey("-out.max") ? Integer.parseInt(p.get("-out.max")) : 50;
		String[] cols = p.getOrDefault("-out", "NOMAD1 RAJ2000 DEJ2000 Bmag Vmag").trim().split("\\s+");

		StringBuilder sb = new StringBuilder();
		sb.append("#\n#   VizieR Astronomical Server (stand-in on this machine)\n#\n#RESOURCE=NOMAD\n");
		sb.append("#Title: NOMAD Catalog (stand-in)\n#Center: ").append(ra).append(' ').append(dec)
				.append(", radius ").append(p.get("-c.rm")).append(" arcmin\n\n");
		StringBuilder dashes = new StringBuilder();
		for (String col : cols) {
			sb.append(String.format(Locale.US, "%-12s ", col));
			dashes.append("------------ ");
		}
		sb.append('\n').append(dashes).append('\n');
		int n = 0;
		for (String[] star : cone(ra, dec, radius)) {
			if (Double.parseDouble(star[4]) < vLim && n++ < max) {
				for (String col : cols) {
					sb.append(String.format(Locale.US, "%-12s ", vizierValue(col, star)));
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	private static String vizierValue(String column, String[] star) {
		switch (column) {
		case "NOMAD1":
			return star[0];
		case "RAJ2000":
			return String.format(Locale.US, "%010.6f", Double.parseDouble(star[1]));
		case "DEJ2000":
			return String.format(Locale.US, "%+010.6f", Double.parseDouble(star[2]));
		case "Bmag":
			return star[3];
		case "Vmag":
			return star[4];
		case "Rmag":
			return star[5];
		default:
			return "";
		}
	}

	/**
	 * NOMAD cone search: RA, DEC and SR in degrees, fai the faintest V; '#' header lines, then
	 * id, RA, Dec, sigma RA/Dec, proper motions and their sigmas, epochs, B, V and R per line.
	 */
	private String nomad(Map<String, String> p) {
		double ra = Double.parseDouble(p.get("RA"));
		double dec = Double.parseDouble(p.get("DEC"));
		double radius = Double.parseDouble(p.get("SR"));
		double fai = p.containsKey("fai") ? Double.parseDouble(p.get("fai")) : 99.;

		StringBuilder sb = new StringBuilder();
		sb.append("#NOMAD cone search (stand-in on this machine) RA=").append(ra).append(" DEC=").append(dec)
				.append(" SR=").append(radius).append('\n');
		sb.append("#id RA Dec sRA sDec pmRA pmDec spmRA spmDec epRA epDec B V R\n");
		for (String[] star : cone(ra, dec, radius)) {
			if (Double.parseDouble(star[4]) <= fai) {
				sb.append(String.format(Locale.US, "%s %.6f %+.6f 0 0 0.0 0.0 0.0 0.0 2000.0 2000.0 %s %s %s%n",
						star[0], Double.parseDouble(star[1]), Double.parseDouble(star[2]), star[3], star[4], star[5]));
			}
		}
		return sb.toString();
	}

	/**
	 * Sesame -oV: the position as "%J RA Dec" in degrees; names are compared ignoring case and
	 * blanks.
	 */
	private String sesame(String name) {
		StringBuilder sb = new StringBuilder("# " + name + "\t#Q1\n");
		for (String[] obj : objects) {
			if (key(obj[0]).equals(key(name))) {
				sb.append("#=S=Simbad (stand-in on this machine):    1\n%I.0 ").append(obj[0]).append('\n');
				sb.append("%J ").append(obj[1]).append(' ').append(obj[2]).append('\n');
				return sb.append("#====Done====\n").toString();
			}
		}
		return sb.append("#! *** Nothing found *** \n#====Done====\n").toString();
	}

	private static String key(String name) {
		return name.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
	}

	/** Stars within radius degrees of (ra, dec), by great-circle distance. */
	private List<String[]> cone(double ra, double dec, double radius) {
		List<String[]> result = new ArrayList<>();
		double d0 = Math.toRadians(dec);
		for (String[] star : stars) {
			double d = Math.toRadians(Double.parseDouble(star[2]));
			double da = Math.toRadians(Double.parseDouble(star[1]) - ra);
			double cos = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(da);
			if (Math.toDegrees(Math.acos(Math.min(1., cos))) <= radius) {
				result.add(star);
			}
		}
		return result;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static List<String[]> readTable(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				CatalogStandInServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				if (!line.startsWith("#") && !line.isBlank()) {
					rows.add(line.split(","));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + name, e);
		}
		return rows;
	}
}
