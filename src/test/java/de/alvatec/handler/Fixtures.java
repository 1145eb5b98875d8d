package de.alvatec.handler;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;
import de.alvatec.util.RegParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.IntBinaryOperator;

import javax.swing.JProgressBar;

import stubs.catalog.CatalogStandInServer;

/**
 * Test helper: synthetic images filled by a formula, a star profile, the catalogue stand-in's
 * stars on a synthetic field, and the quiet progress bar and text output that the handlers take.
 */
public class Fixtures {

	public static final TextOutput NO_OUTPUT = new TextOutput() {
		public void clear() {}
		public void println(String msg) {}
		public void print(String msg) {}
	};

	public interface Pixel {
		int at(int s, int x, int y);
	}

	public interface CatalogueStar {
		void at(double px, double py, double bmag, double vmag);
	}

	public static ProgressHandler progress() {
		return new ProgressHandler(new JProgressBar());
	}

	/** len rows x width columns, pixel (x,y) = f(x,y), filled row by row */
	public static BWBild grey(int len, int width, IntBinaryOperator f) {
		BWBild b = new BWBild(len, width);
		for (int y = 0; y < len; y++)
			for (int x = 0; x < width; x++)
				b.getData()[0][y][x] = f.applyAsInt(x, y);
		return b;
	}

	/** len rows x width columns, pixel (x,y) of plane s = f(s,x,y) */
	public static RGBBild rgb(int len, int width, Pixel f) {
		RGBBild b = new RGBBild(len, width);
		for (int s = 0; s < 3; s++)
			for (int y = 0; y < len; y++)
				for (int x = 0; x < width; x++)
					b.getData()[s][y][x] = f.at(s, x, y);
		return b;
	}

	/** a star's light at (x,y): a Gaussian of sigma 1.5 px and the given peak at (cx,cy) */
	public static double star(int x, int y, double cx, double cy, double peak) {
		return peak * Math.exp(-((x - cx) * (x - cx) + (y - cy) * (y - cy)) / 4.5);
	}

	/** starts the catalogue stand-in on a free loopback port and makes it the program's HTTP proxy */
	public static CatalogStandInServer catalogueStandIn() throws IOException {
		CatalogStandInServer server = new CatalogStandInServer(0);
		RegParams p = RegParams.instance();
		p.setNetUseProxy(true);
		p.setNetProxyHost("127.0.0.1");
		p.setNetProxyPort("" + server.getPort());
		return server;
	}

	/**
	 * Hands on each star of the stand-in's stars.csv at its pixel position in a w x h field centred
	 * on (ra, dec) in degrees: TAN projection, scale in deg/px, rotated by rot (radians)
	 */
	public static void catalogueField(double ra, double dec, double scale, double rot, int w, int h, CatalogueStar each)
			throws IOException {
		double a0 = Math.toRadians(ra), d0 = Math.toRadians(dec);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				CatalogStandInServer.class.getResourceAsStream("stars.csv")))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				if (line.startsWith("#"))
					continue;
				String[] s = line.split(",");
				double a = Math.toRadians(Double.parseDouble(s[1])) - a0, d = Math.toRadians(Double.parseDouble(s[2]));
				double den = Math.sin(d0) * Math.sin(d) + Math.cos(d0) * Math.cos(d) * Math.cos(a);
				double u = -Math.toDegrees(Math.cos(d) * Math.sin(a) / den) / scale;
				double v = Math.toDegrees((Math.cos(d0) * Math.sin(d) - Math.sin(d0) * Math.cos(d) * Math.cos(a)) / den) / scale;
				each.at(w / 2. + u * Math.cos(rot) - v * Math.sin(rot), h / 2. + u * Math.sin(rot) + v * Math.cos(rot),
						Double.parseDouble(s[3]), Double.parseDouble(s[4]));
			}
		}
	}
}
