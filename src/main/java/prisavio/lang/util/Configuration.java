package prisavio.lang.util;

/**
 * Shared constants; CSVWriter and PlannedUpdate read their column separator from here.
 */
public interface Configuration {
	
	/**
	 * Character used as separator in CSV tables 
	 */
	public final static char CSV_SEPARATOR = ',';
	
}
