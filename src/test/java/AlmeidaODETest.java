import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The command line prints every hour of two weeks of Euler steps of the T-cell model.
 */
public class AlmeidaODETest {

	/**
	 * The start and the first hour follow the model's equations, and every hour from 0 to 14 days
	 * is printed once.
	 */
	@Test
	public void printsTwoWeeksOfHourlySteps() {
		// System.out is kept so the finally block can restore it; otherwise every later test would
		// print into this buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println land in the buffer before it is read back.
		System.setOut(new PrintStream(printed, true));
		try {
			AlmeidaODE.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The blank line after each hour survives as "" because more text follows it.
		List<String> lines = Arrays.asList(printed.toString().split("\n"));

		assertEquals(Arrays.asList("0 days and 0 hours", "Naive0 : 100.0", "Naive1 : 0.0", "Naive2 : 0.0", "Naive3 : 0.0",
				"TOTAL NAIVE : 100.0", "Effector0 : 0.0", "Effector1 : 0.0", "Effector2 : 0.0", "Effector3 : 0.0",
				"TOTAL EFFECTOR : 0.0", "Memory : 0.0", "TReg : 10.0", ""), lines.subList(0, 14));
		assertEquals("0 days and 1 hours", lines.get(14));
		// Naive0 loses 0.02 * 100 * (1 - 100 / 1000) by division and 0.001 * 100 by death.
		assertEquals(98.1, number(lines.get(15)), 1e-9);
		// Naive1 gains twice what Naive0 divides.
		assertEquals(3.6, number(lines.get(16)), 1e-9);
		// With no effectors, TReg decays by 0.01 * 10 * 10 / (10 + 0).
		assertEquals(9.9, number(lines.get(26)), 1e-9);

		// Headers run from day 0 hour 0 to day 14 hour 0 inclusive, so 14 * 24 + 1 = 337.
		assertEquals(14 * 24 + 1, lines.stream().filter(line -> line.contains(" days and ")).count());
		// Each hour prints 14 lines (header, 12 values, blank), so hour h starts at 14 * h and 336
		// * 14 = 4704 is day 14 hour 0.
		assertEquals("14 days and 0 hours", lines.get(336 * 14));
	}

	private static double number(String line) {
		return Double.parseDouble(line.substring(line.indexOf(": ") + 2));
	}
}
