/*
 * Holds the settings of a simulation run: three file paths, step count, time unit and integral
 * step. It tells observers whenever a setter actually changes a value. Each setter returns early
 * on an equal value, so writing back what a view already shows causes no further notification.
 */
package prisavio.mvc.model;

public class SimulationModel extends AbstractModel {
	
	/*##############
	  ##  Fields  ##===================================================
	  ##############*/
	
	public final int DEFAULT_DURATION = 1;
	/**
	 * Both defaults are instance finals that the controller reads as fallbacks for unparsable
	 * input; DEFAULT_DURATION also seeds nbrOfTimeSteps.
	 */
	public final double DEFAULT_INTEGRALSTEP = 1;

	// - Paths
	private String XMLPath = "";
	private String CSVPath = "";
	private String driverPath = "";
	// - Unit and Step
	private static double integralStep;
	private int nbrOfTimeSteps = DEFAULT_DURATION;
	private TimeUnit timeUnit;
	public static enum TimeUnit { 
		HOUR, DAY; 
	}
	
	/*###################
	  ##  Constructor  ##===============================================
	  ###################*/
	
	public SimulationModel() {
		integralStep=DEFAULT_INTEGRALSTEP;
		timeUnit = TimeUnit.HOUR;
	}
	
	/*#############################
	  ##  Getter & Setter Paths  ##=====================================
	  #############################*/
	
	public String getXMLPath() {
		return XMLPath;
	}
	
	public void setXMLPath(String path) {
		if (XMLPath.equals(path)) {
			return;
		} 
		XMLPath = path;
		setChanged();
		notifyObservers();
	}
	
	public String getCSVPath() {
		return CSVPath;
	}
	
	public void setCSVPath(String path) {
		if (CSVPath.equals(path)) {
			return;
		}
		CSVPath = path;
		setChanged();
		notifyObservers();
	}
	
	public String getDriverPath() {
		return driverPath;
	}
	
	public void setDriverPath(String path) {
		if (driverPath.equals(path)) {
			return;
		}
		driverPath = path;
		setChanged();
		notifyObservers();
	}
	
	/*############################################
	  ##  Getter & Setter Unit and integralStep  ##==========================
	  ############################################*/
	
	public static double getIntegralStep() {
		return integralStep;
	}

	public void setIntegralStep(double integralStep) {
		// The step is compared as an exact double, so typing 1 and then 1.0 gives the same value
		// and notifies nothing.
		if (SimulationModel.integralStep == integralStep) {
			return;
		}
		SimulationModel.integralStep = integralStep;
		setChanged();
		notifyObservers();
	}

	public int getNbrOfTimeSteps() {
		return nbrOfTimeSteps;
	}

	public void setNbrOfTimeSteps(int nbrOfTimeSteps) {
		if (this.nbrOfTimeSteps == nbrOfTimeSteps) {
			return;
		}
		this.nbrOfTimeSteps = nbrOfTimeSteps;
		setChanged();
		notifyObservers();
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(TimeUnit timeUnit) {
		if (this.timeUnit == timeUnit) {
			return;
		}
		this.timeUnit = timeUnit;
		setChanged();
		notifyObservers();
	}

}
