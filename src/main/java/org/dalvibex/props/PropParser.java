package org.dalvibex.props;

/**
 * PropParsers are responsible for reading an object of the specified type from
 * the String representation in the properties file. In addition, it can be
 * responsible for validating values, see whether it falls within a certain
 * range of values or not. If not, return null. Also, it is responsible for
 * writing the value out again in the same format it was read in. This is used
 * to determine if two values are the same.
 */
public interface PropParser<T> {
	/**
	 * And Object of type T read in from the properties.
	 *
	 * @param val
	 *            the String representation of the value
	 * @return the read object
	 */
	T read(String val);

	/**
	 * Write out the object, used to compare old object with the one to be
	 * written.
	 *
	 * @param val
	 * @return
	 */
	String write(T val);
}
