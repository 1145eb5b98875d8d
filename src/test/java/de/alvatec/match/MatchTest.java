package de.alvatec.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.alvatec.bild.BWBild;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Star matching as plate solving and B-V calibration use it: image stars against catalog
 * positions of another scale and orientation, Match(maxNumStars, false).
 */
class MatchTest {

	@Test
	void matchesStarsOfDifferentScaleAndReturnsImageCatalogPairs() {
		double scale = 0.6, rot = Math.toRadians(25), tx = 40, ty = -70;
		Random rnd = new Random(13);
		Star[] img = new Star[25];
		Star[] cat = new Star[25];
		for (int i = 0; i < img.length; i++) {
			double x = rnd.nextDouble() * 1000, y = rnd.nextDouble() * 1000;
			img[i] = new Star(x, y);
			img[i].setBrightness(100 + i);
			cat[i] = new Star(scale * (Math.cos(rot) * x - Math.sin(rot) * y) + tx,
					scale * (Math.sin(rot) * x + Math.cos(rot) * y) + ty);
			cat[i].setBrightness(100 + i);
		}
		BWBild imgBild = new BWBild(10, 10);
		imgBild.setStarArray(img);
		BWBild catBild = new BWBild(10, 10);
		catBild.setStarArray(cat);

		Match match = new Match(100, false);
		match.setBild1(imgBild);
		match.setBild2(catBild);
		Trans trans = match.findTrans();

		assertNotNull(trans);
		assertEquals(25.0, trans.getRotationAngle(), 0.01);
		List<StarPair> pairs = match.getMatchedStarPairs();
		assertTrue(pairs.size() >= 20, "pairs: " + pairs.size());
		for (StarPair p : pairs) {
			// s1 is the image star, s2 the catalog star it maps to
			assertEquals(p.s2.getDx(), trans.calcX(p.s1.getDx(), p.s1.getDy()), 0.01);
			assertEquals(p.s2.getDy(), trans.calcY(p.s1.getDx(), p.s1.getDy()), 0.01);
		}
	}
}
