/*
 * Hooks a main-window object's about, quit, preferences and open-file methods into the Mac OS X
 * application events. One instance is created by initialize, and its constructor records the
 * object and its class and then runs init. init looks up each handler by name through reflection
 * and passes it to OSXAdapter2 when the VM version is above 1.8, or to OSXAdapter otherwise. On
 * any other OS init returns at once, so nothing is registered.
 */
package org.dalvibex.macosx;

import java.lang.reflect.Method;

import org.dalvibex.swing.Utils;
import org.dalvibex.util.OSXSupport;

public class OSXApp
{
    private Class applicationClass = null;
    private static OSXApp instance = null;
    private Object object;
    
    private OSXApp(Object aMainWindowObject) {
      object = aMainWindowObject;
      applicationClass = aMainWindowObject.getClass();
      init();
    }

    public void init() {
    	if (!OSXSupport.isMacOSX()) return;
    	
        // Register each handler method declared on the application object with the adapter
        // matching the running VM version
	    Method aboutMethod = getMethod("handleAbout");
	    if (aboutMethod != null) {
	    	if (Utils.getVMVersion() > 1.8) {
	    		OSXAdapter2.setAboutHandler(this.object, aboutMethod);				
	    	} else {
	    		OSXAdapter.setAboutHandler(this.object, aboutMethod);				
	    	}
	    }
	    
	    Method quitMethod = getMethod("handleQuit"); 
	    if (quitMethod != null) {
	    	if (Utils.getVMVersion() > 1.8) {
	    		OSXAdapter2.setQuitHandler(this.object,  quitMethod);
	    	} else {
	    		OSXAdapter.setQuitHandler(this.object,  quitMethod);
	    	}
	    }
	      
	    Method prefsMethod = getMethod("handlePreferences");
	    if (prefsMethod != null) {
	    	if (Utils.getVMVersion() > 1.8) {
	    		OSXAdapter2.setPreferencesHandler(this.object, prefsMethod);
	    	} else {
	    		OSXAdapter.setPreferencesHandler(this.object, prefsMethod);
	    	}
	    }
	    	      
	    Method ofMethod = getMethod("handleOpenFile");
	    if (ofMethod != null) {
	    	if (Utils.getVMVersion() > 1.8) {
	    		OSXAdapter2.setFileHandler(this.object, ofMethod);	    		
	    	} else {
	    		OSXAdapter.setFileHandler(this.object, ofMethod);	    		
	    	}
	    }
    }

    /**
     * Only the first call's argument is kept; later calls re-run init on that original object and
     * ignore mainWindow.
     */
    public static void initialize(Object mainWindow) {
      if (instance == null) {
        instance = new OSXApp(mainWindow);
      } else {
        instance.init();
      }
    }

    public static OSXApp getInstance() { return instance; }


	public void enablePreferences(boolean b) { }
	
	/**
	 * Looks only at methods declared by the object's own class, not inherited ones. A null
	 * parameter array means a method with no arguments, and a missing method yields null so init
	 * skips that handler.
	 */
	private Method getMethod(String method) {
		try {
			return applicationClass.getDeclaredMethod(method, (Class[])null);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
