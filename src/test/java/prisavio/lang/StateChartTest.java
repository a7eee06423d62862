package prisavio.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import prisavio.lang.driver.Driver;
import prisavio.lang.entity.Entity;
import prisavio.lang.state.AbstractState;
import prisavio.mvc.model.SimulationModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that a simulation step rests on: constant guards, cohort bounds, the interval, the
 * clamp at zero, planned updates and the errors of a model file.
 */
public class StateChartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A new model sets the interval back to 1.
	 */
	private final SimulationModel model = new SimulationModel();

	/**
	 * A holds 100 in cohort 0; B spans cohorts 0 to 2.
	 */
	private static final String ENTITY = "<Entity name=\"Cell\">\n"
			+ "  <State name=\"A\" value=\"100\"/>\n"
			+ "  <SequentialState name=\"Bs\" maxCohort=\"3\" finiteDivision=\"true\">\n"
			+ "    <State name=\"B\"/>\n"
			+ "  </SequentialState>\n"
			+ "</Entity>\n";

	/**
	 * The first constant whose guards match wins, and a cohort guard picks one cohort.
	 */
	@Test
	public void firstMatchingConstantWins() throws Exception {
		StateChart chart = chart(ENTITY + "<Transition class=\"Differentiation\">\n"
				+ "  <source entity=\"Cell\" state=\"A\"/>\n"
				+ "  <target entity=\"Cell\" state=\"B\"/>\n"
				+ "  <Constant name=\"differentiationRate\" value=\"0.1\"><targetGuard state=\"B\" numCohortGuard=\"1\"/></Constant>\n"
				+ "  <Constant name=\"differentiationRate\" value=\"0.2\"><targetGuard state=\"B\"/></Constant>\n"
				+ "  <Constant name=\"differentiationRate\" value=\"0.3\"/>\n"
				+ "</Transition>");
		// Cohort 1 takes 0.1 * 100 = 10, cohorts 0 and 2 take 0.2 * 100 = 20, so A loses 50.
		chart.update();
		assertEquals(20, value(chart, "B", 0), 1e-9);
		assertEquals(10, value(chart, "B", 1), 1e-9);
		assertEquals(20, value(chart, "B", 2), 1e-9);
		assertEquals(50, value(chart, "A", 0), 1e-9);
	}

	/**
	 * Process outputs and transition targets reach only the cohorts within their bounds.
	 */
	@Test
	public void cohortBoundsSelectStates() throws Exception {
		StateChart chart = chart(ENTITY + "<Process class=\"IL2Production\">\n"
				+ "  <input name=\"il2Maker\" entity=\"Cell\" state=\"A\"/>\n"
				+ "  <output name=\"il2\" entity=\"Cell\" state=\"B\" minCohortGuard=\"1\" maxCohortGuard=\"1\"/>\n"
				+ "  <value name=\"rate\" value=\"0.5\"/>\n"
				+ "</Process>\n"
				+ "<Transition class=\"Differentiation\">\n"
				+ "  <source entity=\"Cell\" state=\"A\"/>\n"
				+ "  <target entity=\"Cell\" state=\"B\" maxCohortGuard=\"0\"/>\n"
				+ "  <Constant name=\"differentiationRate\" value=\"0.1\"/>\n"
				+ "</Transition>");
		// B1 gets 0.5 * 100 = 50 from production; only B0 gets 0.1 * 100 = 10 from
		// differentiation.
		chart.update();
		assertEquals(10, value(chart, "B", 0), 1e-9);
		assertEquals(50, value(chart, "B", 1), 1e-9);
		assertEquals(0, value(chart, "B", 2), 1e-9);
	}

	/**
	 * Every change of a step is scaled by the interval, and no value falls below zero.
	 */
	@Test
	public void intervalScalesAndZeroClamps() throws Exception {
		String body = ENTITY + "<Transition class=\"DivisionWithDifferentiation\">\n"
				+ "  <source entity=\"Cell\" state=\"A\"/>\n"
				+ "  <target entity=\"Cell\" state=\"B\" maxCohortGuard=\"0\"/>\n"
				+ "  <Constant name=\"rate\" value=\"3\"/>\n"
				+ "  <Constant name=\"probability\" value=\"1\"/>\n"
				+ "</Transition>";
		model.setIntegralStep(0.1);
		StateChart chart = chart(body);
		chart.update();
		assertEquals(70, value(chart, "A", 0), 1e-9);
		// A loses 3 * 100 * 0.1 = 30; B gains twice that with probability 1.
		assertEquals(60, value(chart, "B", 0), 1e-9);

		model.setIntegralStep(1);
		chart.update();
		assertEquals(0, value(chart, "A", 0), 0);
		// A would lose 3 * 70 = 210 and clamps at 0, yet B gains 2 * 210 = 420 on top of 60.
		assertEquals(480, value(chart, "B", 0), 1e-9);
	}

	/**
	 * DeathTReg slows as the referenced states rise.
	 */
	@Test
	public void referencesSlowTheDeathOfTReg() throws Exception {
		StateChart chart = chart(ENTITY + "<Entity name=\"Medium\"><State name=\"IL2\" value=\"3\"/></Entity>\n"
				+ "<Transition class=\"DeathTReg\">\n"
				+ "  <source entity=\"Cell\" state=\"A\"/>\n"
				+ "  <target entity=\"Cell\" state=\"B\"/>\n"
				+ "  <Constant name=\"deathRate\" value=\"0.1\"/>\n"
				+ "  <Constant name=\"k2\" value=\"2\"/>\n"
				+ "  <Reference name=\"il2\" entity=\"Medium\" state=\"IL2\"/>\n"
				+ "</Transition>");
		chart.update();
		// 0.1 * 2 * 100 / (2 + 3) into each of the three cohorts.
		assertEquals(4, value(chart, "B", 2), 1e-9);
		assertEquals(88, value(chart, "A", 0), 1e-9);
	}

	/**
	 * A planned update applies at its start, then, when it loops, every delay for its number of
	 * iterations, scaled each time by its coefficient; it only reaches the state of its cohort.
	 * A delay of 0.1 applies at every step.
	 */
	@Test
	public void plannedUpdatesRepeat() throws Exception {
		StateChart chart = chart(ENTITY);
		File csv = folder.newFile("driver.csv");
		// Columns: start, entity, state, cohort, operation, amount, loop, iterations, delay,
		// coefficient; lines starting with # are skipped.
		Files.writeString(csv.toPath(), "# a comment\n"
				+ "2,Cell,B,1,ADD,8,true,2,3,0.5\n"
				+ "4,Cell,A,0,SUBSTRACT,30,true,-1,1,2\n"
				+ "10,Cell,B,1,RESET,0,false,5,1,1\n"
				+ "0,Cell,B,2,ADD,1,true,-1,0.1,1\n");
		Driver driver = new Driver(csv.getPath(), chart);
		double[] added = new double[12];
		double[] left = new double[12];
		for (int time = 0; time < 12; time++) {
			driver.update(time);
			added[time] = value(chart, "B", 1);
			left[time] = value(chart, "A", 0);
		}
		// ADD 8 at 2, then every 3 steps scaled by 0.5: 4 at 5 and 2 at 8, two iterations; RESET
		// at 10 gives 0.
		assertEquals("[0.0, 0.0, 8.0, 8.0, 8.0, 12.0, 12.0, 12.0, 14.0, 14.0, 0.0, 0.0]", Arrays.toString(added));
		// SUBSTRACT 30 at 4, then 60 at 5 and 120 at 6, which the clamp stops at 0.
		assertEquals("[100.0, 100.0, 100.0, 100.0, 70.0, 10.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0]", Arrays.toString(left));
		assertEquals(0, value(chart, "B", 0), 0);
		// A delay of 0.1 applies at each of the 12 steps, adding 1 each time; -1 iterations keeps
		// it going through the run.
		assertEquals(12, value(chart, "B", 2), 1e-9);
	}

	/**
	 * A missing attribute, a negative value, more instances than IDs, an unknown class or an
	 * unreadable file stop the model with the code's own message.
	 */
	@Test(timeout = 10000)
	public void modelErrorsAreReported() throws Exception {
		assertEquals("\"name\" attribute missed", assertThrows(RuntimeException.class,
				() -> chart("<Entity name=\"Cell\"><State value=\"1\"/></Entity>")).getMessage());
		assertEquals("\"value\" is negative in State tag", assertThrows(RuntimeException.class,
				() -> chart("<Entity name=\"Cell\"><State name=\"A\" value=\"-1\"/></Entity>")).getMessage());
		assertEquals("\"numberOfInstances\" is negative in Entity tag", assertThrows(RuntimeException.class,
				() -> chart("<Entity name=\"Cell\" numberOfInstances=\"-2\"><State name=\"A\"/></Entity>")).getMessage());
		// idLength 1 gives 2^1 = 2 IDs, fewer than 3 instances.
		assertEquals("\"numberOfInstances\" is greater than 2^idLength in Entity tag", assertThrows(RuntimeException.class,
				() -> chart("<Entity name=\"Cell\" numberOfInstances=\"3\" idLength=\"1\"><State name=\"A\"/></Entity>")).getMessage());
		assertEquals("Failed to create the transition !", assertThrows(RuntimeException.class,
				() -> chart(ENTITY + "<Transition class=\"Unknown\"><source entity=\"Cell\" state=\"A\"/>"
						+ "<target entity=\"Cell\" state=\"B\"/></Transition>")).getMessage());
		assertEquals("Failed to create the transition !", assertThrows(RuntimeException.class,
				() -> chart(ENTITY + "<Process class=\"Unknown\"><value name=\"rate\" value=\"1\"/></Process>")).getMessage());
		assertEquals("Failed to parse the XML file", assertThrows(RuntimeException.class,
				() -> new StateChart(new File(folder.getRoot(), "missing.xml").getPath())).getMessage());
	}

	/**
	 * Writes a model that names the shipped DTD and loads it.
	 */
	private StateChart chart(String body) throws Exception {
		// A fresh file per call, so several charts in one test never overwrite each other.
		File file = folder.newFile();
		// The DTD is found as models/statechart.dtd under the working directory, so tests run from
		// the project root.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<!DOCTYPE StateChart SYSTEM \""
				+ new File("models/statechart.dtd").toURI() + "\">\n<StateChart name=\"test\">\n" + body + "</StateChart>\n");
		return new StateChart(file.getPath());
	}

	/**
	 * The value of a state of the given name and cohort.
	 */
	private static double value(StateChart chart, String name, int cohort) {
		for (Entity entity : chart.getEntities()) {
			for (AbstractState state : entity.getStatesByName(name)) {
				// The first state with that name and cohort in any entity wins.
				if (state.getNumCohort() == cohort) {
					return state.getValue();
				}
			}
		}
		throw new AssertionError(name + cohort);
	}
}
