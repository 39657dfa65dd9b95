package org.dalvibex.json.parser;

import java.util.List;
import java.util.Map;

/**
 * Lets the caller choose the Map and List types that hold JSON objects and arrays.
 */
public interface ContainerFactory {  
    /** 
     * @return A Map instance to store JSON object.
     */  
    Map   createObjectContainer();
      
    /** 
     * @return A List instance to store JSON array.
     */  
    List  creatArrayContainer();
}
