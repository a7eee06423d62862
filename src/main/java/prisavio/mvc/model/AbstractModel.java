/*
 * Observable base whose init forces one notification so observers pull current state.
 */
package prisavio.mvc.model;

import java.util.Observable;

public abstract class AbstractModel extends Observable {
	
	public final void init() {
		setChanged();
		notifyObservers();
	}
}
