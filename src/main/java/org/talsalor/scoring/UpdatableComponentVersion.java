package org.talsalor.scoring;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dalvibex.util.MD5;

/**
 * One version of a component: its date-style version, update date and MD5 checksum.
 */
public class UpdatableComponentVersion {
	
    /**
     * "-" remains until a valid value is set.
     */
    private String version = "-";
    private String updateDate = "-";
    private String checksum = "-";
    
    private static final String JARFILE_XML_PREFIX = "/xml/";
    private static final String VERSION_FORMAT = "yyyy-MM-dd";
    /**
     * Checks shape only: 9999-99-99 passes, while a two-digit year fails.
     */
    private static final String VERSION_PATTERN = "^\\d{4}\\-\\d{2}\\-\\d{2}$";
    
    public UpdatableComponentVersion() {      
    }
    
    public UpdatableComponentVersion(String version, String updateDate, String checksum) {
        setVersion(version);
        setUpdateDate(updateDate);
        setChecksum(checksum);
    }

    /**
     * Get the version for the object, in format yyyy-MM-dd.
     */
    public String getVersion() {
        return version;
    }
    
    /**
     * Set the version for the object if it is valid; returns the resulting version.
     */
    public String setVersion(String version) {
        // An invalid version leaves the current one unchanged and returns it.
        if (validateVersion(version)) {
            this.version = version;
            return version;
        }
        return getVersion();
    }
    
    /**
     * Set the version for the object. Uses format yyyy-MM-dd
     */
    public String setVersion() {
        return setVersion(getNextVersion());
    }
    
    /**
     * Generate a version in format yyyy-MM-dd
     * @return String version number
     */
    public String getNextVersion() {
        // A new formatter on each call, in the default time zone, since SimpleDateFormat is not
        // thread-safe.
        DateFormat dateFormat = new SimpleDateFormat(VERSION_FORMAT);
        Date date = new Date();
        return dateFormat.format(date);
    }
    
    /**
     * Validate the given version.
     * @param v
     * @return true if the version is in format yyyy-MM-dd
     */
    public static boolean validateVersion(String v) {
        // A null version throws NullPointerException.
        if (v.matches(VERSION_PATTERN)) return true;
        return false;
    }

    /**
     * Get the string date for when the component was updated
     * @return String
     */
    public String getUpdateDate() {
        return updateDate;
    }
    
    /**
     * Set the string date for when the component was updated
     * @param updateDate
     */
    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
    
    /**
     * The MD5 checksum computed from the challenge XML
     */
    public String getChecksum() {
        return checksum;
    }
    
    /**
     * Set the MD5 checksum
     * @param checksum
     */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    
    /**
     * Compute and set the MD5 checksum.
     * 
     * If fileFirst is set and the file exists, the checksum is computed from
     * the file; otherwise it is computed from the same-named XML resource in
     * the jar. Returns an empty string if neither is found.
     * 
     * @param file
     * @param fileFirst
     */
    public String setChecksum(File file, boolean fileFirst) {
    	
        // When fileFirst is false, the file on disk is ignored even if it exists.
        if (fileFirst && file.exists()) {
        	String c = MD5.checksum(file, false);
            setChecksum(c);
            return c;
        }
        else {
            // Only the file's name is used; its directories are dropped and the name is looked up
            // under /xml/ in the jar.
            String filename = JARFILE_XML_PREFIX + file.getName();
        	InputStream in = Problem.class.getResourceAsStream(filename);
        	if (in != null) {
                String c = MD5.checksum(in, false);
                setChecksum(c);
        		return c;
        	}
        }
        // The stored checksum is left unchanged when neither source is found.
        return "";
    }
}
