import java.util.Locale;

public class dini {
	public static void main(String[] args) {
        String target = null;
        boolean isTournament = true;
        target = "org.talsalor.scoring.Tournament";
        
	    // Set the default locale to a known value, so as to force a
	    // consistent date format, etc.
	    Locale.setDefault(Locale.US);
	
	    // "-launch Foo a b" runs Foo with args {a, b} in non-tournament mode. "-launch" on its own
	    // is passed through unchanged.
	    if (args.length > 1 && args[0].equals("-launch")) {
	        // If the "-launch" option is specified, the following argument should
	        // be a class name.  Launch that class instead.
	        String[] newArgs = new String[args.length-2];
	        target = args[1];
			System.arraycopy(args, 2, newArgs, 0, args.length-2);
			args = newArgs;
			isTournament = false;
	    }
	    
    	Launch l = new Launch(target);
        // This is the mode used by the copy started with administrator privileges. It skips all
        // checks and the launch.
        if (args.length > 0 && args[0].equals("-moveUpdatedFiles")) {
            l.moveUpdatedFiles();
            return;
        }
    	Launch.setGuiDialog(true); 	// Report problems in dialogs rather than on the console.
        l.checkJVM(1.5, "JDK 1.5");
        l.enforceMinimumScreenSize(800, 600);
        Launch.setNewSwing(true);
        Launch.setOldSwing(false);
		l.checkArch();
		Boolean relaunch;
		// Updates are applied before each launch, and the loop repeats only while launch returns
		// TRUE.
		do {
    		l.checkForUpdatedFiles();
            relaunch = l.launch(args, isTournament);
    	} while (relaunch != null && relaunch);
	}
}
