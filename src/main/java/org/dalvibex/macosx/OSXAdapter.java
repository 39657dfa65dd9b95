package org.dalvibex.macosx;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Hooks the application's About, Quit, Preferences and Open File
 * handlers into the Mac OS X application menu on Apple's Java (up to 1.8),
 * through com.apple.eawt.  That package is only looked up at run time,
 * so this class builds and loads anywhere.
 */
public class OSXAdapter implements InvocationHandler
{
	private String handlerMethod;
	private Object target;
	private Method method;

	private OSXAdapter(String handlerMethod, Object target, Method method) {
		this.handlerMethod = handlerMethod;
		this.target = target;
		this.method = method;
	}

	public static void setAboutHandler(Object target, Method m) {
		register("AboutHandler", "handleAbout", target, m);
	}

	public static void setQuitHandler(Object target, Method m) {
		register("QuitHandler", "handleQuitRequestWith", target, m);
	}

	public static void setPreferencesHandler(Object target, Method m) {
		register("PreferencesHandler", "handlePreferences", target, m);
	}

	/**
	 * The handler is called once for each file to open.
	 */
	public static void setFileHandler(Object target, Method m) {
		register("OpenFilesHandler", "openFiles", target, m);
	}

	/**
	 * Passes a com.apple.eawt handler, made to call the target's method,
	 * to Application.setXxxHandler.
	 */
	private static void register(String handler, String handlerMethod, Object target, Method m) {
		try {
			Class<?> appClass = Class.forName("com.apple.eawt.Application");
			Object app = appClass.getMethod("getApplication").invoke(null);
			Class<?> handlerClass = Class.forName("com.apple.eawt." + handler);
			Object proxy = Proxy.newProxyInstance(OSXAdapter.class.getClassLoader(),
				new Class<?>[] { handlerClass }, new OSXAdapter(handlerMethod, target, m));
			appClass.getMethod("set" + handler, handlerClass).invoke(app, proxy);
		} catch (Exception e) {
			System.err.println("Unable to set the Mac OS X " + handler + ": " + e);
		}
	}

	public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
		if (called.getDeclaringClass() == Object.class) {
			return called.invoke(this, args);
		}
		if (!called.getName().equals(handlerMethod)) {
			return null;
		}
		Class<?>[] types = called.getParameterTypes();
		if (handlerMethod.equals("openFiles")) {
			// openFiles(OpenFilesEvent e): e.getFiles() lists the files
			for (Object f : (List<?>) types[0].getMethod("getFiles").invoke(args[0])) {
				method.invoke(target, f);
			}
		} else {
			method.invoke(target);
			if (handlerMethod.equals("handleQuitRequestWith")) {
				// handleQuitRequestWith(QuitEvent e, QuitResponse response)
				types[1].getMethod("performQuit").invoke(args[1]);
			}
		}
		return null;
	}
}
