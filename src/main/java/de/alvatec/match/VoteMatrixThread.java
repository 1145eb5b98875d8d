package de.alvatec.match;

import de.alvatec.base.RentebexThreadBase;

/**
 * Compares the reference triangles st2[start] up to st2[end-1] with all triangles of st1 and
 * counts the votes of similar triangles into the vote matrix shared by all threads.
 */
public class VoteMatrixThread extends RentebexThreadBase {

	private VoteMatrixThreadParamContainer paramCont;

	public VoteMatrixThread(VoteMatrixThreadParamContainer paramCont) {
		this.paramCont = paramCont;
	}

	@Override
	public void work() {
		int[][] vm = paramCont.getVm();
		StarTriangle[] st1 = paramCont.getSt1();
		StarTriangle[] st2 = paramCont.getSt2();
		StarTriangle str;

		// the matrix side is the max star index + 1 of both images
		int n = vm.length;

		int j;
		double max_radius = paramCont.getMaxRadius();
		double dist2 = max_radius * max_radius;

		for (j = paramCont.getStart(); j < paramCont.getEnd(); j++) {
			str = st2[j];
			if (str.a_index < n && str.b_index < n && str.c_index < n) {
				double ba_B = st2[j].ba;
				double ca_B = st2[j].ca;
				double ba_min = ba_B - max_radius;
				double ba_max = ba_B + max_radius;

				double max_scale = -1;
				double min_scale = -1;
				double ratio;

				// With equal scale required, the a_length ratio of the two triangles must stay
				// within 0.95 to 1.05. min_scale == -1 means no scale check.
				if (paramCont.isSameScale()) {
					max_scale = 1.05;
					min_scale = .95;
				}

				int start_index = find_ba_triangle(st1, ba_min);
				for (int i = start_index; i < st1.length; i++) {
					str = st1[i];

					if (str.a_index < n && str.b_index < n && str.c_index < n) {
						double ba_A = st1[i].ba;
						double ca_A = st1[i].ca;

						if (ba_A > ba_max) break;

						if (((ba_A - ba_B) * (ba_A - ba_B)) + ((ca_A - ca_B) * (ca_A - ca_B)) < dist2) {
							// here we found a match

							// if necessary to match scale factor
							if (min_scale != -1) {
								ratio = st1[i].a_length / st2[j].a_length;
								if (ratio < min_scale || ratio > max_scale) continue;
							}
							// increment vote matrix; other threads count into the same cells
							synchronized (vm) {
								vm[st1[i].a_index][st2[j].a_index]++;
								vm[st1[i].b_index][st2[j].b_index]++;
								vm[st1[i].c_index][st2[j].c_index]++;
							}
						}
					}
				}
			}
		}
	}

	/** binary search for the first triangle with ba not below ba0 */
	private int find_ba_triangle(StarTriangle[] array, double ba0) {
		int num = array.length;
		int top = 0;
		int bottom = num - 1;
		if (bottom < 0) bottom = 0;

		while (bottom - top > 1) {
			int mid = (top + bottom) / 2;
			if (array[mid].ba < ba0) {
				top = mid;
			} else {
				bottom = mid;
			}
		}
		if (array[top].ba < ba0) {
			return bottom;
		} else {
			return top;
		}
	}
}
