package de.alvatec.handler;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.RGBBild;
import de.alvatec.gui.ProgressHandler;
import de.alvatec.gui.TextOutput;

import java.util.function.IntBinaryOperator;

import javax.swing.JProgressBar;

/**
 * Test helper: synthetic images filled by a formula, a star profile, and the quiet progress bar
 * and text output that the handlers take.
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
}
