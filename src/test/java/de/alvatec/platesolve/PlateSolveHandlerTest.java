/*
 * Checks plate solving on a synthetic 1000x750 field whose stars come from catalogueField around a
 * known centre, scale and rotation. The handler is assembled by reflection with a do-nothing
 * ImageDisplay proxy. The private solve(Coordinate, String) is called directly with the start
 * point and FOV that handle() would take from its dialog. A second test fills PlateSolveDialog and
 * checks that a declination between 0 and -1 degree keeps its sign. RegParams is a shared
 * singleton, so changed settings are restored in finally.
 */
package de.alvatec.platesolve;

import static de.alvatec.handler.Dialogs.click;
import static de.alvatec.handler.Dialogs.find;
import static de.alvatec.handler.Dialogs.whenShown;
import static de.alvatec.handler.Fixtures.catalogueField;
import static de.alvatec.handler.Fixtures.catalogueStandIn;
import static de.alvatec.handler.Fixtures.grey;
import static de.alvatec.handler.Fixtures.progress;
import static de.alvatec.handler.Fixtures.star;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.alvatec.base.ImageDisplay;
import de.alvatec.bild.BWBild;
import de.alvatec.catalog.Coordinate;
import de.alvatec.catalog.NameResolver;
import de.alvatec.files.fits.FitsHeader;
import de.alvatec.gui.TextScrollArea;
import de.alvatec.handler.BaseActionHandler;
import de.alvatec.handler.FakeImageDisplay;
import de.alvatec.platesolve.gui.PlateSolveDialog;
import de.alvatec.platesolve.gui.PlateSolvePanel;
import de.alvatec.util.RegParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.catalog.CatalogStandInServer;

class PlateSolveHandlerTest {

	/** Image centre, scale (deg/px) and rotation of the synthetic field. */
	private static final double RA = 283.42, DEC = 33.05, SCALE = 3.0 / 3600, ROT = Math.toRadians(20);
	private static final int W = 1000, H = 750;

	/**
	 * Plate Solve against the stand-in catalogue server as proxy: by object name with VizieR and by
	 * coordinates with the NOMAD cone search, as handle() continues after its dialog.
	 */
	@ParameterizedTest
	@CsvSource({ "vizier, true", "nofs, false" })
	void solvesSyntheticFieldFromCatalogue(String source, boolean byName) throws Exception {
		CatalogStandInServer server = catalogueStandIn();
		RegParams p = RegParams.instance();
		p.setNomadSource(source);
		try {
			BWBild bild = syntheticField();
			// Every call on this display returns null.
			ImageDisplay display = (ImageDisplay) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { ImageDisplay.class }, (proxy, m, args) -> null);
			PlateSolveHandler handler = new PlateSolveHandler(display, null);
			set(handler, PlateSolveHandler.class, "theBild", bild);
			set(handler, BaseActionHandler.class, "textOutput", new TextScrollArea());
			handler.ph = progress();
			handler.phs = progress();
			// handle() takes the start point and FOV from its modal dialog, then calls solve()
			Coordinate start = byName ? new NameResolver().resolveName("M 57")
					: new Coordinate("18", "53", "40.8", "+33", "03", "00");
			// The start 18 53 40.8, +33 03 00 equals RA 283.42 and DEC 33.05, the field's centre,
			// and "50" is passed as the FOV.
			Method solve = PlateSolveHandler.class.getDeclaredMethod("solve", Coordinate.class, String.class);
			solve.setAccessible(true);
			solve.invoke(handler, start, "50");

			FitsHeader fh = bild.getFitsHeader();
			assertEquals(RA, fh.getKeyword("CRVAL1").getReal(), 0.002);
			assertEquals(DEC, fh.getKeyword("CRVAL2").getReal(), 0.002);
			// The scale must match within 2 %, which is 0.06 of the 3 arc seconds per pixel.
			assertEquals(SCALE, fh.getKeyword("CDELT1").getReal(), SCALE * 0.02);
		} finally {
			server.stop();
			p.setNetUseProxy(false);
			p.setNomadSource(RegParams.NOMAD_SOURCE_VIZIER);
		}
	}

	/**
	 * A start point typed into handle()'s dialog less than a degree south of the equator, read back
	 * as handle() reads it, keeps its sign.
	 */
	@Test
	void keepsTheSignOfATypedDeclinationAboveMinusOneDegree() {
		BWBild bild = grey(10, 10, (x, y) -> 1000);
		bild.setFname("p.fit");
		bild.calcStats();
		FakeImageDisplay display = new FakeImageDisplay();
		display.display(bild);
		whenShown(PlateSolveDialog.class, dlg -> {
			PlateSolvePanel pnl = find(dlg, PlateSolvePanel.class).get(0);
			pnl.getRbCoordinates().doClick();
			pnl.getTfRaHH().setText("12");
			pnl.getTfRaMM().setText("00");
			pnl.getTfRaSS().setText("00");
			// -00 30 00 is -(0 + 30/60) = -0.5, and the minus exists only in this text, since the
			// degree value is 0.
			pnl.getTfDeDD().setText("-00");
			pnl.getTfDeMM().setText("30");
			pnl.getTfDeSS().setText("00");
			pnl.getTfFOV().setText("50");
			click(dlg, "OK");
		});
		// Creating the dialog shows it; the listener above fills it and presses OK before the
		// getters are read.
		PlateSolveDialog dlg = new PlateSolveDialog(display);
		Coordinate start = new Coordinate(dlg.getRaHH(), dlg.getRaMM(), dlg.getRaSS(), dlg.getDeDD(),
				dlg.getDeMM(), dlg.getDeSS());
		assertEquals(-0.5, start.y, 1e-9);
		// The typed centre is also stored in the shared plate-solve settings.
		assertEquals(-0.5, RegParams.instance().getBvPlateSolveSettings().getCentDE(), 1e-9);
	}

	/** The stand-in's stars, TAN-projected around the centre, drawn as Gaussians on a flat sky. */
	private static BWBild syntheticField() throws Exception {
		// BWBild takes rows (H) before columns (W).
		BWBild bild = new BWBild(H, W);
		int[][] d = bild.getData()[0];
		for (int[] row : d) {
			Arrays.fill(row, 1000);
		}
		catalogueField(RA, DEC, SCALE, ROT, W, H, (px, py, bmag, vmag) -> {
			// Amplitude is 30000 at V = 7 and ten times less for every 2.5 mag fainter, so V = 9.5
			// gives 3000.
			double amp = 30000 * Math.pow(10, -0.4 * (vmag - 7));
			// Each star is drawn in a 13x13 box around its position, clipped at the image edges.
			for (int y = (int) py - 6; y <= (int) py + 6; y++) {
				for (int x = (int) px - 6; x <= (int) px + 6; x++) {
					if (x >= 0 && y >= 0 && x < W && y < H) {
						d[y][x] += (int) star(x, y, px, py, amp);
					}
				}
			}
		});
		bild.calcStats();
		return bild;
	}

	private static void set(Object o, Class<?> c, String name, Object value) throws Exception {
		// The field is looked up on the given class, which lets textOutput be set on the
		// BaseActionHandler superclass.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
