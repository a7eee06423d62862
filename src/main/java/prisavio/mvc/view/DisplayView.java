/*
 * Reads a CSV whose first line names each population and whose later lines hold one value per
 * population per time step, then shows the values as a scatter chart beside an editable legend.
 * The constructor fills DOTS with one point set per column, marks every column visible in
 * RENDERABLE, gives it a seeded random color in COLORS, and sets maxTime to the last data row's
 * index. ChartPanel paints from these maps on each repaint, while LegendPanel's buttons and check
 * boxes change COLORS and RENDERABLE and then request a repaint through render().
 */
package prisavio.mvc.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Window displaying the simulation results read from a CSV file as a chart.
 */
public class DisplayView extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by header name; if a header name repeats, the later put replaces the set, and every
	 * column with that name then adds its points to that one set.
	 */
	private final Hashtable<String, HashSet<Dot>> DOTS;
	private final Hashtable<String, Boolean> RENDERABLE;
	private final Hashtable<String, Color> COLORS;

	/**
	 * Index of the last data row, e.g. 51 rows after the header give 50; it is -1 when the file
	 * has no data rows.
	 */
	private int maxTime;
	/**
	 * Overwritten by ChartPanel on every paint with the largest visible value.
	 */
	private double maxValue;

	private ChartPanel chartPanel;
	private LegendPanel legendPanel;

	/**
	 * Field i of each row goes to the population named by header field i, and time counts data
	 * rows from 0. A row with more fields than the header, or a field Double.valueOf cannot parse,
	 * throws out of the constructor; a missing or unreadable file only prints a stack trace and
	 * the chart shows whatever was read.
	 */
	public DisplayView(String path) {
		super();
		DOTS = new Hashtable<String, HashSet<Dot>>();
		String line = "";
		String csvSplitBy = ",";
		boolean firstLine = true;
		BufferedReader br = null;
		String[] populationsNames = null;
		int time = 0;
		try {
			br = new BufferedReader(new FileReader(path));
			while ((line = br.readLine()) != null) {
				if (firstLine) {
					populationsNames = line.split(csvSplitBy);
					for (int i = 0; i < populationsNames.length; i++)
						DOTS.put(populationsNames[i], new HashSet<>());
					firstLine = false;
				} else {
					String[] populationsValues = line.split(csvSplitBy);
					for (int i = 0; i < populationsValues.length; i++)
						DOTS.get(populationsNames[i]).add(new Dot(time, Double.valueOf(populationsValues[i])));
					time++;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		RENDERABLE = new Hashtable<String, Boolean>();
		COLORS = new Hashtable<String, Color>();

		maxTime = time - 1;
		maxValue = 0;

		// Fixed seed, so the same set of names gets the same colors on every run.
		Random random = new Random(10);

		for (String populationName : DOTS.keySet()) {

			RENDERABLE.put(populationName, true);
			// The bound keeps the random int within 24 bits, which Color reads as packed RGB with
			// full opacity.
			COLORS.put(populationName, new Color(random.nextInt(0xFFFFFF)));
		}

		chartPanel = new ChartPanel();
		legendPanel = new LegendPanel();

		setTitle("Prisavio");
		setLayout(new FlowLayout());
		add(chartPanel);
		add(legendPanel);
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Called by the legend listeners after they change COLORS or RENDERABLE; repaint only
	 * schedules paintComponent.
	 */
	private void render() {
		chartPanel.render();
	}

	// chart panel
	private class ChartPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public static final int WIDTH = 1000;
		public static final int HEIGHT = 562;

		private final int DOT_SIZE = 4;
		private final int MARK_SIZE = 5;
		private final int NB_TICKS_XAXIS = 10;
		private final int NB_TICKS_YAXIS = 10;

		private final int MARGIN_LEFT = 70;
		private final int MARGIN_RIGHT = 20;
		private final int MARGIN_TOP = 40;
		private final int MARGIN_BOTTOM = 70;

		/**
		 * 1000 - 70 - 20 = 910 pixels for the x axis; the y axis gets 562 - 40 - 70 = 452.
		 */
		private final int X_AXIS_LENGTH = WIDTH - MARGIN_LEFT - MARGIN_RIGHT;
		private final int Y_AXIS_LENGTH = HEIGHT - MARGIN_TOP - MARGIN_BOTTOM;

		public ChartPanel() {
			super();
			Dimension size = new Dimension(WIDTH, HEIGHT);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setLayout(new FlowLayout());
		}

		public void render() {
			repaint();
		}

		@Override
		protected void paintComponent(Graphics g) {

			// Draws on a copy so the color and font changes do not carry over into Swing's own
			// Graphics object.
			g = g.create();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());

			// The maximum is recomputed on every paint over visible series only, so hiding a
			// series rescales the y axis.
			maxValue = 0;
			for (String name : DOTS.keySet())
				if (RENDERABLE.get(name)) {
					HashSet<Dot> dots = DOTS.get(name);

					for (Dot dot : dots) {
						if (maxValue < dot.getValue())
							maxValue = dot.getValue();
					}
				}

			// render dots
			for (String name : DOTS.keySet()) {
				if (RENDERABLE.get(name)) {
					HashSet<Dot> dots = DOTS.get(name);

					for (Dot dot : dots) {
						double x;
						// Time is scaled linearly onto the axis, e.g. with maxTime 50 a dot at
						// time 25 lands at 70 + 0.5 × 910 = 525; with a single data row maxTime is
						// 0 and every dot sits on the left margin.
						if (maxTime != 0)
							x = MARGIN_LEFT + (double) dot.getTime() / maxTime * X_AXIS_LENGTH;
						else
							x = MARGIN_LEFT;
						double y;
						// Screen y grows downward, so the scaled value is subtracted from the
						// bottom: with maxValue 60, a value of 30 gives 562 - 226 - 70 = 266; if
						// every visible value is 0, the dots lie on the x axis.
						if (maxValue != 0)
							y = HEIGHT - dot.getValue() / maxValue * Y_AXIS_LENGTH - MARGIN_BOTTOM;
						else
							y = HEIGHT - MARGIN_BOTTOM;

						g.setColor(COLORS.get(name));
						g.fillOval((int) x - DOT_SIZE / 2, (int) y - DOT_SIZE / 2, DOT_SIZE, DOT_SIZE);
					}
				}
			}

			// draw axis
			g.setColor(Color.BLACK);
			g.drawLine(MARGIN_LEFT, MARGIN_TOP + Y_AXIS_LENGTH, WIDTH - MARGIN_RIGHT,
					MARGIN_TOP + Y_AXIS_LENGTH);
			g.drawLine(MARGIN_LEFT, MARGIN_TOP, MARGIN_LEFT,
					MARGIN_TOP + Y_AXIS_LENGTH);

			FontMetrics fm = g.getFontMetrics();

			// x axis ticks and labels
			if (maxTime > 0)
				for (int i = 0; i < NB_TICKS_XAXIS; i++) {
					// Dividing by NB_TICKS_XAXIS - 1 makes the ten ticks run from 0 to maxTime
					// inclusive, e.g. maxTime 45 gives 0, 5, ..., 45.
					double value = (double) i * maxTime / (NB_TICKS_XAXIS - 1);
					double x = MARGIN_LEFT + value / maxTime * X_AXIS_LENGTH;
					double y = HEIGHT - MARGIN_BOTTOM;
					g.drawLine((int) x, (int) y, (int) x, (int) y + MARK_SIZE);

					String label = String.format("%.2f", value);
					int labelWidth = fm.stringWidth(label);
					g.drawString(label, (int) x - labelWidth / 2, (int) y + MARK_SIZE + 15);
				}

			// y axis ticks and labels
			if (maxValue > 0)
				for (int i = 0; i < NB_TICKS_YAXIS; i++) {
					double value = i * maxValue / (NB_TICKS_YAXIS - 1);
					double x = 0;
					double y = HEIGHT - value / maxValue * Y_AXIS_LENGTH - MARGIN_BOTTOM;
					g.drawLine((int) x + MARGIN_LEFT - MARK_SIZE, (int) y, (int) x + MARGIN_LEFT, (int) y);

					String label = String.format("%.2f", value);
					int labelWidth = fm.stringWidth(label);
					int labelHeight = fm.getHeight();
					// Right-aligns the label MARK_SIZE + 5 pixels left of the axis and lowers it
					// by a third of the line height so it sits near the tick.
					g.drawString(label, (int) x + MARGIN_LEFT - labelWidth - MARK_SIZE - 5, (int) y + labelHeight / 3);
				}

			// Only the two titles drawn after this use the bold font.
			g.setFont(new Font("default", Font.BOLD, 12));

			// x axis title
			String xTitle = "Time Step";
			int xTitleWidth = fm.stringWidth(xTitle);
			int xTitleHeight = fm.getHeight();
			g.drawString(xTitle, MARGIN_LEFT / 2 + (MARGIN_LEFT + X_AXIS_LENGTH) / 2 - xTitleWidth / 2,
					HEIGHT - MARGIN_BOTTOM / 2 + xTitleHeight);

			String yTitle = "Size of the population";
			g.drawString(yTitle, 0, 20);
			// Disposes the copy of the Graphics passed in by Swing.
			g.dispose();
		}

	}

	// panel to display and modify displayView options
	private class LegendPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public static final int WIDTH = 200;
		public static final int HEIGHT = 562;

		public LegendPanel() {
			super();
			Dimension size = new Dimension(WIDTH, HEIGHT);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
			setLayout(new BorderLayout());

			JPanel panelLegend = new JPanel();

			panelLegend.setLayout(new BoxLayout(panelLegend, BoxLayout.PAGE_AXIS));

			// One row per population, with a color button and a visibility check box whose
			// listeners capture the name to edit the shared maps.
			for (final String name : DOTS.keySet()) {

				final JButton button = new JButton();
				button.setPreferredSize(new Dimension(15, 15));
				button.setBackground(COLORS.get(name));
				button.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The chooser returns null when cancelled, which keeps the old color.
						Color color = JColorChooser.showDialog(null, "Color Picker", COLORS.get(name));
						if (color != null) {
							COLORS.put(name, color);
							button.setBackground(color);
						}
						render();
					}
				});

				JCheckBox checkBox = new JCheckBox(name);
				checkBox.setSelected(RENDERABLE.get(name));
				checkBox.addItemListener(new ItemListener() {

					@Override
					public void itemStateChanged(ItemEvent e) {
						// Flips the stored flag rather than reading the event's state; box and
						// flag both start as true/selected, and each toggle flips both.
						if (RENDERABLE.get(name))
							RENDERABLE.put(name, false);
						else
							RENDERABLE.put(name, true);
						DisplayView.this.render();
					}
				});

				JPanel populationPanel = new JPanel();
				populationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				populationPanel.add(button);
				populationPanel.add(checkBox);
				panelLegend.add(populationPanel);
			}

			// The scroll pane lets a long list of populations scroll within the fixed 562-pixel
			// height.
			add(new JScrollPane(panelLegend), BorderLayout.CENTER);
		}
	}
}
