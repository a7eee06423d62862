/*
 * Writes rows of text to a new CSV file whose name is built from a type label, a chart name, the
 * current timestamp and a counter. The constructor opens the file at once. Each write call appends
 * one separator-joined line, and the caller ends with flush and close.
 */
package prisavio.lang.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CSVWriter {
	
	private static enum Type {
		SIMULATION;
	};
	
	/**
	 * The enum is private, so outside code reaches its only value through this constant; its
	 * lowercase name, simulation, starts each file name.
	 */
	public final static Type SIMULATION = Type.SIMULATION;
	
	/*############################
	  ##  Attributes & NestedT  ##==================================================
	  ############################*/

	private FileWriter writer;
	private final char DEFAULT_SEPARATOR = Configuration.CSV_SEPARATOR;
	private final String EXTENSION = ".csv";
	
	/*###################
	  ##  Constructor  ##============================================================
	  ###################*/

	public CSVWriter(Type type, String stateChartName) throws IOException {
		this.writer = create(type, stateChartName);
	}	
		
	/*###################
	  ##  Operations   ##============================================================
	  ###################*/

	// - Private Operations
		
	// Picks the first file name, numbered from 1, that does not exist yet
	private FileWriter create(Type type, String stateChartName) throws IOException {
		Date today = new Date();
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		// The timestamp is taken once before the loop, so only the counter changes between tries.
		String dateToString = dateFormater.format(today);
		boolean exists = false;
		int num = 1;
		File file;
		
		do {
			// The name is relative, so it resolves against the working directory; for a chart
			// called demo the first try is simulation-demo-<timestamp> -- 1.csv, and if that file
			// exists the next try ends in -- 2.csv.
			StringBuilder path = new StringBuilder();
			path.append(type.toString().toLowerCase());
			path.append("-");
			path.append(stateChartName);
			path.append("-");
			path.append(dateToString);
			path.append(" -- ");
			path.append(num);
			path.append(EXTENSION);
			file = new File(path.toString());
			if (file.isFile()) {
				exists = true;
			} else {
				exists = false;
			}
			num++;
		}while (exists);
		
		return new FileWriter(file);
	}
		
	// - Public Operations
	
	public void write(List<String> datas) throws IOException {
		
		boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (String data : datas) {
            if(!first){
                sb.append(DEFAULT_SEPARATOR);
            }else{
                first = false;
            }
            sb.append(data);
        }
        // An empty list still yields a line holding only the newline.
        sb.append("\n");
        writer.append(sb);

	}

    public void flush() throws IOException {
    	writer.flush();
    }
    
    public void close() throws IOException {
    	writer.close();
    }

}
