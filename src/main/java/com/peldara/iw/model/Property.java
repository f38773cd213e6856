/*
 * Stores a key/value setting with an id, written to and read from a PROPERTY element's attributes.
 */
package com.peldara.iw.model;

import java.io.Serializable;

import org.dom4j.Element;
import org.dom4j.Node;

public class Property implements Serializable, XMLIO
{
	private String key;
	private String value;
    private int id;
    /**
     * Start and end key names, in pairs, for the telnet, data, command and service port ranges.
     */
    public static String PortField [] = {"TELNET_PORT_START","TELNET_PORT_END", "DATA_PORT_START" ,"DATA_PORT_END","CMD_PORT_START","CMD_PORT_END","SERVICE_PORT_START","SERVICE_PORT_END"};
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
    /**
     * Any exception while adding the element is caught and ignored.
     */
    public void exportXML(Element root)
    {
      try
      {
  		if(null !=root)
    	    root.addElement("PROPERTY")
    	    .addAttribute("PROPERTY_ID", String.valueOf(id)).
    		 addAttribute("P_KEY", key).
    		 addAttribute("P_VALUE", value);
    	    
      }
      catch(Exception e)
  	  {
  	  }
      
    }

	/**
	 * Key and value are read before the id is parsed, so a bad id still leaves them updated.
	 */
	public void importFromXML(Node node)
    { 
		try
 		{
 			key = node.valueOf("@P_KEY");
 			value = node.valueOf("@P_VALUE");
 			id=Integer.parseInt(node.valueOf("@PROPERTY_ID"));
 		}
 		catch(Exception e)
 		{
 		}
    }
	

}
