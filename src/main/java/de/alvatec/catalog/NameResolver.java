/*
 * Resolves an object name to a Coordinate through the Sesame name service. resolveName, the public
 * path, sends an HTTP GET made of CGI_REQUEST plus the URL-encoded name, scans every response line
 * for one starting with "%J " and hands it to parseCoordinates, which takes the second and third
 * whitespace tokens as RA and Dec. A second route, resolveNameViaWebService, posts a SOAP envelope
 * over a raw socket from openSocket, which takes host, port and an optional SOCKS proxy from
 * RegParams. In resolveName every failure surfaces as NoCatalogDataException.
 */
package de.alvatec.catalog;

import de.alvatec.util.HttpUtil;
import de.alvatec.util.RegParams;
import de.alvatec.util.SLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Uses the Sesame service from CDS to resolve the given name to
 * coordinates.
 *
 */
public class NameResolver {

	
	/**
	 * The name is placed between REQUEST_PART_1 and REQUEST_PART_2 to form the SOAP body.
	 */
	public static final String REQUEST_PART_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:Sesame\"><soapenv:Header/><soapenv:Body><urn:Sesame soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><name xsi:type=\"xsd:string\">";
	public static final String REQUEST_PART_2 = "</name></urn:Sesame></soapenv:Body></soapenv:Envelope>";
	
	/**
	 * Query prefix; the URL-encoded name is appended directly.
	 */
	public static final String CGI_REQUEST = "http://cds.u-strasbg.fr/cgi-bin/nph-sesame/-oV?";

	public Coordinate resolveName(String name) throws NoCatalogDataException {

		Coordinate coord = null;
		 
		 try {
		  String url = CGI_REQUEST + URLEncoder.encode(name,
		  "UTF-8");
		  
		  
		  HttpURLConnection m_connection = HttpUtil.makeConnection(url);
		  // A null connection from HttpUtil is treated as failure, logged and turned into an
		  // exception.
		  if (m_connection == null) {
			  SLogger.error(SLogger.ERROR, "Name [" + name + "] could not be resolved by Sesame. " +
						"Could not establish HTTP connection to " + url);
		  	throw new NoCatalogDataException("Name [" + name + "] could not be resolved by Sesame.|" +
						"Could not establish HTTP connection to " + url);
		  }
		 BufferedReader br = null;
		 try {
		 int rc = m_connection.getResponseCode();
		  // Any status other than 200 aborts before the body is read.
		  if(rc != HttpURLConnection.HTTP_OK){
			  String emsg = "HTTP Returncode = " + rc + " ,URL=" + url;
			  SLogger.error(SLogger.ERROR, emsg);
		   throw new NoCatalogDataException("Name [" + name + "] could not be resolved by Sesame.|HTTP Returncode = "
				   + rc + " " + m_connection.getResponseMessage());
		  }
		  
		  
		  InputStream response = m_connection.getInputStream(); // Sobald
		  // Inhalt
		  // gelesen
		  // wird,
		  // wartet
		  // er.
		   br = new BufferedReader(new
		   InputStreamReader(response));
		  
		   String line = "";
		  // Reads the whole response and logs each line; each "%J " line overwrites coord, so the
		  // last one decides.
		  while (line != null) {
			  line = br.readLine();
			  if(line!= null){
			  SLogger.println(line);
			  if (line.startsWith("%J ")){
				  coord = parseCoordinates(line);
			  }
			  }
		  }
		  
		  // Thrown inside the inner try, so the finally block still closes the reader and
		  // connection.
		  if(coord == null) {
			  SLogger.log("Object " + name + " could not be resolved.");
			  throw new NoCatalogDataException("Object " + name +
			  " could not be resolved.");
		  }
		 } finally {
			 // br is still null when the status check threw before the reader was created.
			 if (br != null) {
				 br.close();
			 }
			 m_connection.disconnect();
		 }
		 } catch (IOException e) {
			 // IOExceptions, including a failed URL encoding, are wrapped; a
			 // NoCatalogDataException from inside passes through unchanged.
			 SLogger.error(e);
			 throw new NoCatalogDataException(e);
		 }

		return coord;
	}

	/**
	 * Löst den Namen über den Sesame-SOAP-Webservice auf.
	 */
	private Coordinate resolveNameViaWebService(String name) {
		Coordinate coord = null;

			try {
				String rq = REQUEST_PART_1 + name + REQUEST_PART_2;
				SLogger.log(rq);

				Socket s = openSocket();
				try {

				// POST-Request versenden
				String resource = "/axis/services/Sesame";
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						s.getOutputStream(), "UTF-8"));
				// HTTP/1.0 makes the server close the connection after replying, which lets the
				// read loop below end at end of stream.
				bw.write("POST " + resource + " HTTP/1.0\r\n");
				bw.write("Host: soap-resolver.example\r\n");
				bw.write("SOAPAction:\r\n");
				// The length is counted in UTF-8 bytes of rq, matching the body encoding.
				bw.write("Content-Length: " + rq.getBytes("UTF-8").length + "\r\n");
				bw.write("Content-Type: text/xml; charset=\"utf-8\"\r\n");
				bw.write("\r\n");
				bw.write(rq);
				bw.flush();
				SLogger.log("Reading response..");
				BufferedReader br = new BufferedReader(new InputStreamReader(s
						.getInputStream()));
				String line = null;

				while ((line = br.readLine()) != null) {
					SLogger.log(".");
					// Matches "%J" without the trailing space that resolveName requires.
					if (line.startsWith("%J")) {
						coord = parseCoordinates(line);
					}
				}

				} finally {
					// Closing the socket also closes its reader and writer.
					s.close();
				}

			} catch (Exception e) {
				// Any exception is only printed, so the method returns null or whatever was parsed
				// before the failure.
				e.printStackTrace();
			}

		return coord;
	}

	/**
	 * Baut die Socket-Verbindung zum Nameserver auf.
	 */
	private Socket openSocket() throws IOException {
		// Verbindung aufbauen
		String host = RegParams.instance().getNetNameResolverHost();
		// A non-numeric port setting throws NumberFormatException, which is not an IOException.
		int port = Integer.parseInt(RegParams.instance()
				.getNetNameResolverPort());
		SLogger.log("Trying to connect to [" + host + "], Port [" + port + "].");
		Socket s;
		// With the proxy flag set, the connection is tunnelled through a SOCKS proxy and then
		// connected to host and port.
		if (RegParams.instance().isNetUseProxy()) {
			String proxyHost = RegParams.instance().getNetProxyHost();
			int proxyPort = Integer.parseInt(RegParams.instance()
					.getNetProxyPort());
			InetAddress ia = InetAddress.getByName(proxyHost);
			InetSocketAddress isa = new InetSocketAddress(ia, proxyPort);
			Proxy proxy = new Proxy(Proxy.Type.SOCKS, isa);

			s = new Socket(proxy);

			SocketAddress sockAddr = new InetSocketAddress(host, port);
			SLogger.log("Connecting socket");
			s.connect(sockAddr);
		} else {
		
			SocketAddress sockAddr = new InetSocketAddress(host, port);

			SLogger.log("Connecting socket");
			s = new Socket(host, port);
		}
		SLogger.log("Connecting socket done.");
		return s;
	}

	/**
	 * Splits on whitespace: token 1 is the marker, 2 is RA, 3 is Dec, the rest is ignored; "%J
	 * 12.5 -30.25" gives Coordinate(12.5, -30.25).
	 */
	private Coordinate parseCoordinates(String line) {
		Coordinate coord = null;
		StringTokenizer st = new StringTokenizer(line);
		Double ra = Double.NaN;
		Double dec = Double.NaN;

		int pos = 1;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			switch (pos) {
			case 2:
				// RA
				ra = Double.parseDouble(s);
				break;
			case 3:
				dec = Double.parseDouble(s);
				break;
			}
			pos++;
		}

		// Returns null unless both values were found; a non-numeric token throws
		// NumberFormatException instead.
		if (!ra.isNaN()) {
			if (!dec.isNaN()) {
				coord = new Coordinate(ra, dec);
			}
		}

		return coord;
	}
}
