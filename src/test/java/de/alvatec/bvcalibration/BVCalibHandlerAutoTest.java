package de.alvatec.bvcalibration;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.catalogueField;
import static de.alvatec.handler.Fixtures.catalogueStandIn;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.base.ColorIndex;
import de.alvatec.bild.Bild;
import de.alvatec.bild.BildType;
import de.alvatec.bild.RGBBild;
import de.alvatec.bvcalibration.gui.BVCalibrationDialog;
import de.alvatec.bvcalibration.gui.BVCalibrationPanel;
import de.alvatec.files.ColorIndexReader;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.util.RegParams;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import stubs.catalog.CatalogStandInServer;

class BVCalibHandlerAutoTest {

	/** M 57 as the stand-in resolves it, 3"/px */
	private static final double RA = 283.39625, DEC = 33.029167, SCALE = 3.0 / 3600;
	private static final int W = 1000, H = 750;
	/** the camera's colour cast: red too strong, blue too weak */
	private static final double[] CAST = {1.6, 1, 0.6};

	/** the table's colour for a B-V, interpolated between its rows */
	private static ColorIndex colour(Vector<ColorIndex> table, double bv) {
		// Returns a ColorIndex built from the first row whose B-V exceeds bv and the row before
		// it. A bv above every row gets the last row.
		for (int i = 1; i < table.size(); i++)
			if (table.get(i).getBv() > bv)
				return new ColorIndex(bv, table.get(i - 1), table.get(i));
		return table.lastElement();
	}

	/**
	 * Automatic B-V calibration by object name against the catalogue stand-in: the catalogue's
	 * stars around M 57, drawn in their B-V colours with a colour cast, come out in their B-V
	 * colours again (checked on the brightest star, against the corner's background).
	 */
	@Test
	void removesTheColourCastFromCatalogueStars() throws Exception {
		Vector<ColorIndex> table = new ColorIndexReader().read();
		RGBBild src = new RGBBild(H, W);
		int[][][] d = src.getData();
		Arrays.stream(d).flatMap(Arrays::stream).forEach(row -> Arrays.fill(row, 1000));
		// V starts at 99, so the first qualifying star always replaces it.
		double[] brightest = {99, 0, 0, 0}; // V, x, y, B-V
		catalogueField(RA, DEC, SCALE, 0, W, H, (px, py, b, v) -> {
			ColorIndex ci = colour(table, b - v);
			double[] rgb = {ci.getRed(), ci.getGreen(), ci.getBlue()};
			for (int y = (int) py - 6; y <= (int) py + 6; y++)
				for (int x = (int) px - 6; x <= (int) px + 6; x++)
					for (int s = 0; s < 3 && x >= 0 && y >= 0 && x < W && y < H; s++)
						d[s][y][x] += Math.round(star(x, y, px, py, 30000 * Math.pow(10, -0.4 * (v - 7)) * rgb[s] / 255 * CAST[s]));
			// Only stars at least 20 px inside every edge count, so the checked star is never
			// clipped.
			if (v < brightest[0] && px > 20 && py > 20 && px < W - 20 && py < H - 20)
				System.arraycopy(new double[] {v, px, py, b - v}, 0, brightest, 0, 4);
		});
		src.setType(BildType.TYPE_FITS_RGB);
		src.setFname("m57.fit");
		src.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(src);
		CatalogStandInServer server = catalogueStandIn();
		try {
			whenShown(BVCalibrationDialog.class, dlg -> {
				BVCalibrationPanel pnl = find(dlg, BVCalibrationPanel.class).get(0);
				pnl.getRbObjectName().doClick();
				pnl.getTfObjectName().setText("M 57");
				pnl.getTfFOV().setText("50");
				pnl.getRbAutoBack().doClick();
				click(dlg, "OK");
			});
			new BVCalibHandlerAuto(display, progress()).handleCalibration();
		} finally {
			server.stop();
			RegParams.instance().setNetUseProxy(false);
		}

		// The calibrated image is the last one the display was given.
		Bild r = display.shown.get(display.shown.size() - 1);
		assertEquals("CI_m57.fit", r.getFname());
		int x = (int) Math.round(brightest[1]), y = (int) Math.round(brightest[2]);
		double[] light = new double[3];
		for (int s = 0; s < 3; s++)
			light[s] = r.getData()[s][y][x] - r.getData()[s][0][0];
		ColorIndex ci = colour(table, brightest[3]);
		// Comparing with green as the reference removes any overall brightness scale, so only the
		// colour balance is tested.
		assertEquals(ci.getRed() / (double) ci.getGreen(), light[0] / light[1], 0.03);
		assertEquals(ci.getBlue() / (double) ci.getGreen(), light[2] / light[1], 0.03);
	}
}
