package prisavio.lang;

import static org.junit.Assert.assertEquals;

import prisavio.mvc.model.SimulationModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * Simulate runs the shipped example model with its driver and writes the result file.
 */
public class SimulationTest {

	/**
	 * The header, the initial values and the first steps match the values worked out by hand from
	 * the example: the driver adds 10 naive cells to cohort 1 at step 0.
	 */
	@Test
	public void simulatesTheExampleModel() throws Exception {
		// A new model sets the interval back to 1, which the hand-worked rows assume.
		new SimulationModel();
		new Simulation(3, "models/example.xml", "models/example-driver.csv").start();

		// Exactly one file must match, so a leftover from an earlier run fails the count.
		File[] written = new File(".").listFiles((folder, name) -> name.startsWith("simulation-example-") && name.endsWith(" -- 1.csv"));
		assertEquals(1, written.length);
		List<String> rows = Files.readAllLines(written[0].toPath());
		// Deleted before the row checks so a failing assertion leaves nothing behind.
		Files.delete(written[0].toPath());

		assertEquals("TCell-11011-Naive2,TCell-11011-Naive1,TCell-11011-Naive0,TCell-11011-Naives0,"
				+ "TCell-11011-Effector0,TCell-11011-Memory0,TCell-11011-Activated0,TCell-11011-TReg0,TCell-11011-Dead0,"
				+ "Medium-11011-IL20", rows.get(0));
		assertEquals("0.0,0.0,100.0,100.0,0.0,0.0,0.0,10.0,0.0,0.0", rows.get(1));
		// Cohort 0 differentiates at 0.1; TReg dies at 0.1 * 2 * 10 / (2 + 0); the driver adds 10 to cohort 1.
		assertEquals("0.0,10.0,90.0,100.0,10.0,0.0,10.0,9.0,1.0,0.0", rows.get(2));
		// Cohort 1 differentiates at 0.05; effectors lose 0.2 * 0.5 * 10 = 1 and memory gains 2; IL2 gains 10 * 0.5.
		assertEquals("0.0,9.5,81.0,90.5,18.5,2.0,20.5,8.1,1.9,5.0", rows.get(3));
		// Header, initial row and one row for each of the 3 steps.
		assertEquals(5, rows.size());
	}
}
