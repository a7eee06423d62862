/*
 * Immutable chart point: a data row index as time and the population value at that row.
 */
package prisavio.mvc.view;

public class Dot {

    private final int TIME;

    private final double VALUE;

    public Dot(int time, double value) {
	super();
	this.TIME = time;
	this.VALUE = value;
    }

    public int getTime() {
	return this.TIME;
    }

    public double getValue() {
	return this.VALUE;
    }

}
