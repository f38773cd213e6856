/*
 * Represents one node of a group tree: an int id and name, a time_id that child groups name
 * through parent_time_id, a tree level and a visibility flag. The node can be written as a "group"
 * element under a parent, as the root of a new dom4j document, or as a D_GROUP export element, and
 * all three call addAttributeXML to write the same attributes. importFromXML reads those
 * attributes back.
 */
package com.peldara.iw.model;

import java.io.Serializable;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class Group implements Serializable, XMLIO {
	private int id;
	private String name;
	 
	public Group()
	{
		
	}
	public Group(String groupName)
	{
		name=groupName;
	}
	private long time_id=0;
	private long parent_time_id;
	private int level;
	private boolean visible=true;
	
	
	
	public long getTime_id() {
		return time_id;
	}
    public void setTime_id(long time_id) {
		this.time_id = time_id;
	}
	/**
	 * Uses the current epoch milliseconds, so two groups created within the same millisecond get
	 * the same time_id.
	 */
	public void generateTime_id()
    {
    	Date currentDate = new Date();
    	time_id=currentDate.getTime();
    }
	public long getParent_time_id() {
		return parent_time_id;
	}
	public void setParent_time_id(long parent_time_id) {
		this.parent_time_id = parent_time_id;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
   
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public  Element addViewChildNode(Element root)
  	{
		if(root == null) return null;
	 	Element childNode=root.addElement("group");
	 	addAttributeXML(childNode);
	 	return childNode;
  	 	
  	}
	/**
	 * Creates a new document whose root is the returned "group" element.
	 */
	public Element createElementNode()
	{
		Document document = DocumentHelper.createDocument();
	 	Element childNode=document.addElement("group");
	 	addAttributeXML(childNode);
	 	return childNode;
	}
	public void exportXML(Element root)
    {
		if(null!=root)
		{
			addAttributeXML(root.addElement("D_GROUP"));      
		}
    }
	
	/**
	 * Returns the same element with attributes added, or null for a null element; VISABLE is
	 * written as "true" or "false".
	 */
	public Element addAttributeXML(Element root)
	{
		if(null !=root)
		{
			return root.addAttribute("GROUP_ID", String.valueOf(id))
    			.addAttribute("GROUP_NAME",name).
    			addAttribute("GROUP_TIME_ID",String.valueOf(time_id))
    			.addAttribute("PARENT_TIME_ID",String.valueOf(parent_time_id))
    			.addAttribute("TREE_LEVEL",String.valueOf(level))
    			.addAttribute("VISABLE",String.valueOf(visible));
		}
		else
			return null;
	}
	/**
	 * Parsing stops silently at the first bad number, leaving later fields unchanged.
	 */
	public void importFromXML(Node node)
    { 
		try
 		{
			id=Integer.parseInt(node.valueOf("@GROUP_ID"));
			name=node.valueOf("@GROUP_NAME");
     		parent_time_id=Long.parseLong(node.valueOf("@PARENT_TIME_ID"));
     		time_id=Long.parseLong(node.valueOf("@GROUP_TIME_ID"));
     		level=Integer.parseInt(node.valueOf("@TREE_LEVEL"));	
     		// Any value other than exactly "false", including a missing attribute, makes the group
     		// visible.
     		visible=!"false".equals(node.valueOf("@VISABLE"));
  		}
  		catch(Exception e)
  		{
  		}
    }
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	

}
