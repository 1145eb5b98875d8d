package de.alvatec.register;

import static de.alvatec.handler.Fixtures.NO_OUTPUT;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;
import de.alvatec.bild.Bild;
import de.alvatec.files.ImageWriter;
import de.alvatec.gui.util.GuiHelper;
import de.alvatec.util.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Star based registration of a synthetic star field onto its master: one copy turned by 2 degrees
 * around the centre and shifted by a fraction of a pixel, one shifted by whole pixels.
 */
class RegistrationHandlerTest {

	private static final int SIZE = 256;
	/** rotation in degrees, shift in x and y of the master, of a turned and of a shifted copy */
	private static final double[] MASTER = {0, 0, 0};
	private static final double[] TURNED = {2.0, 6.4, -3.7};
	private static final double[] SHIFTED = {0, 7, -4};

	/** x, y, peak of ~30 stars, at least 25 px apart so the star finder keeps each one */
	private static final double[][] STARS = starField();

	private static double[][] starField() {
		Random rnd = new Random(4711);
		List<double[]> stars = new ArrayList<double[]>();
		// one bright star sets the image maximum, so all others stay below the finder's max. ratio
		stars.add(new double[] {128.3, 131.6, 15000});
		while (stars.size() < 30) {
			double x = 20 + rnd.nextDouble() * (SIZE - 40);
			double y = 20 + rnd.nextDouble() * (SIZE - 40);
			boolean free = true;
			for (double[] s : stars)
				free &= Math.hypot(s[0] - x, s[1] - y) > 25;
			if (free)
				stars.add(new double[] {x, y, 1500 + rnd.nextInt(5000)});
		}
		return stars.toArray(new double[0][]);
	}

	/** position of a master star in a copy moved by m */
	private static double[] moved(double x, double y, double[] m) {
		double a = Math.toRadians(m[0]), c = SIZE / 2.0;
		return new double[] {c + Math.cos(a) * (x - c) - Math.sin(a) * (y - c) + m[1],
				c + Math.sin(a) * (x - c) + Math.cos(a) * (y - c) + m[2]};
	}

	private static Bild render(double[] m) {
		BWBild b = grey(SIZE, SIZE, (x, y) -> {
			double v = 1000;
			for (double[] s : STARS) {
				double[] p = moved(s[0], s[1], m);
				double r2 = (x - p[0]) * (x - p[0]) + (y - p[1]) * (y - p[1]);
				v += s[2] * Math.exp(-r2 / (2 * 1.6 * 1.6));
			}
			return (int) Math.round(v);
		});
		b.calcStats();
		b.setFname(m == MASTER ? "a.fit" : "b.fit");
		return b;
	}

	private static RegistrationHandler handler() {
		return new RegistrationHandler(new RegisterSettings(), progress(), NO_OUTPUT);
	}

	/**
	 * Every star that lies well inside both images must sit at its master position in the
	 * registered image. The default transform takes the nearest source pixel, which moves a star
	 * by up to 0.5 px per axis.
	 */
	private static void assertAlignedToMaster(Bild reg) {
		assertEquals(SIZE, reg.getWidth());
		assertEquals(SIZE, reg.getLen());
		int checked = 0;
		for (double[] s : STARS) {
			double[] p = moved(s[0], s[1], TURNED);
			if (p[0] < 15 || p[1] < 15 || p[0] > SIZE - 15 || p[1] > SIZE - 15)
				continue;
			double sum = 0, sx = 0, sy = 0;
			int cx = (int) Math.round(s[0]), cy = (int) Math.round(s[1]);
			for (int y = cy - 4; y <= cy + 4; y++) {
				for (int x = cx - 4; x <= cx + 4; x++) {
					double f = Math.max(0, reg.getData()[0][y][x] - 1000);
					sum += f;
					sx += f * x;
					sy += f * y;
				}
			}
			assertTrue(sum > 0.5 * s[2] * 2 * Math.PI * 1.6 * 1.6, "no star flux at " + s[0] + "," + s[1]);
			assertTrue(Math.abs(sx / sum - s[0]) < 0.5 && Math.abs(sy / sum - s[1]) < 0.5,
					"star at " + s[0] + "," + s[1] + " registered to " + sx / sum + "," + sy / sum);
			checked++;
		}
		assertTrue(checked > 20);
	}

	@Test
	void registerAlignsShiftedAndRotatedImageToMaster() {
		RegistrationHandler hdl = handler();
		hdl.setRegistrationMaster(render(MASTER));

		Bild reg = hdl.register(render(TURNED));

		assertNotNull(reg);
		assertAlignedToMaster(reg);
	}

	@Test
	void registerPutsWholePixelShiftExactlyOnMaster() {
		RegistrationHandler hdl = handler();
		Bild master = render(MASTER);
		hdl.setRegistrationMaster(master);

		Bild reg = hdl.register(render(SHIFTED));

		for (int y = 4; y < SIZE; y++)
			for (int x = 0; x < SIZE - 7; x++)
				assertEquals(master.getData()[0][y][x], reg.getData()[0][y][x], "at " + x + "," + y);
	}

	@Test
	void doRegisterWritesRegisteredCopies(@TempDir Path dir) throws Exception {
		String a = new ImageWriter(null).write(render(MASTER), dir.resolve("a.fit").toString());
		String b = new ImageWriter(null).write(render(TURNED), dir.resolve("b.fit").toString());
		List<String> in = new ArrayList<String>();
		in.add(a);
		in.add(b);

		List<String> out = handler().doRegister(in);

		assertEquals(2, out.size());
		assertEquals(new File(dir.toFile(), "Reg_a.fit").getAbsolutePath(), out.get(0));
		assertEquals(new File(dir.toFile(), "Reg_b.fit").getAbsolutePath(), out.get(1));
		assertTrue(new File(out.get(0)).isFile());
		assertAlignedToMaster(FileUtil.readImage(out.get(1), GuiHelper.getFileTypeFromExtension(out.get(1))));
	}
}
