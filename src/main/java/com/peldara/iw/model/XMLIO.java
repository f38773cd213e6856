package com.peldara.iw.model;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * A model that writes itself under an XML element and reads itself back from an XML node
 */
public interface XMLIO
{
	public void exportXML(Element root);

	/**
	 * Should read back what exportXML writes, so the two change together.
	 */
	public void importFromXML(Node node);
}
