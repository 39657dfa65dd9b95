package org.dalvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Utility class for dynamically manipulating classes.
 */
public class DynamicObjects {

    /**
     * Dynamically invoke a static method of a class.
     * Using varargs ('...'), you specify the actual parameter values
     * passed to the method; their runtime classes select the method.
     *
     * @param className  class that the static method belongs to.
     * @param methodName the name of the method to call.
     * @param params     the parameters of the objects to pass to the method.
     * @return the return type of the underlying method
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... params)
      throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
        // Collect the parameter types
        ArrayList<Class> paramTypes = new ArrayList<Class>();
        // Types come from the runtime classes, so an int argument is looked up as Integer, a
        // subclass instance does not match a parameter of its superclass type, and a null argument
        // throws NullPointerException.
        for (Object p : params) {
            paramTypes.add(p.getClass());
        }
        // Delegate to the typed overload
        return invokeStaticMethod(className, methodName, params,
          paramTypes.toArray(new Class[paramTypes.size()]));
    }

    /**
     * Dynamically invoke a static method of a class.
     *
     * @param className  class that the static method belongs to.
     * @param methodName the name of the method to call.
     * @param params     the parameters of the objects to pass to the method.
     * @param paramTypes the class types of the parameters (in order) of the method
     * @return the return type of the underlying method
     */
    public static Object invokeStaticMethod(String className, String methodName,
      Object[] params, Class[] paramTypes)
      throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException,
      IllegalAccessException, InvocationTargetException {
        // getDeclaredMethod sees only methods declared in that class itself, not inherited ones;
        // invoking one not accessible from here throws IllegalAccessException.
        Class dynamicClass = Class.forName(className);
        Method dynamicMethod = dynamicClass.getDeclaredMethod(methodName, paramTypes);
        // Null receiver because the method is static; an instance method would throw
        // NullPointerException. Exceptions thrown by the method arrive wrapped in
        // InvocationTargetException.
        Object result = dynamicMethod.invoke(null, params);
        return result;
    }

    /**
     * Get the value of a dynamically declared static field
     *
     * @param className name of class to load.
     * @param fieldName name of static member field to return value of.
     * @return the value of the static member field.
     */
    public static Object getStaticField(String className, String fieldName)
      throws ClassNotFoundException, SecurityException, NoSuchFieldException,
      IllegalArgumentException, IllegalAccessException {
        Class dynamicClass = Class.forName(className);
        // Only fields declared in that class itself; inherited fields throw NoSuchFieldException.
        Field dynamicField = dynamicClass.getDeclaredField(fieldName);
        // For a static field the object argument is ignored.
        Object result = dynamicField.get(dynamicClass);
        return result;
    }

}
