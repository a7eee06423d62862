package prisavio;

import prisavio.mvc.controller.AppController;

/**
 * 
 * The main class, the start of the program is here.
 * The {@link AppController} is the global controller of the program.
 * 
 *
 */
public class App {

	/**
	 * 
	 * Starts the Program and calls the main Controller.
	 */
	public static void main(String[] args){
	    // The controller's constructor starts the program; nothing else runs after it.
	    new AppController();
    }
}
