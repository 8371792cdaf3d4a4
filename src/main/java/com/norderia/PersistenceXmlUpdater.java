package com.norderia;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * PersistenceXmlUpdater updates the persistence.xml file
 * with url, database username and database password.
 */
public class PersistenceXmlUpdater{

	public static Document document = null;

	/**
	 * Updates the database settings to the persistence file
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param dbName
	 */
	public void updateDatabaseSettings(String host, String port, String user, String password, String dbName){
		String jdbcURL = "jdbc:mysql://" + host + ":" + port + "/" + dbName;

		try {
			document = new XmlFileAccess().loadDocument(getPersistenceXmlPath());
			updatePersistenceXml(user, password, jdbcURL);
		} catch (Exception e) {
			// Only the message is kept, so the original stack trace is lost.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Updates the persistence.xml file with the connection details to the database
	 * @param user
	 * @param password
	 * @param jdbcURL
	 */
	private void updatePersistenceXml(String user, String password, String jdbcURL) {	
		if(document == null){
			throw new RuntimeException("XML dom is empty");
		}

		Element rootNode = document.getDocumentElement();
		NodeList nl = rootNode.getElementsByTagName("property");

		// The property elements are found by position: the first is the URL, the second the user
		// and the fourth the password, and in each the second attribute is the one set. Reordering
		// the file changes which values are written.
		nl.item(0).getAttributes().item(1).setNodeValue(jdbcURL);
		nl.item(1).getAttributes().item(1).setNodeValue(user);
		nl.item(3).getAttributes().item(1).setNodeValue(password);

		try {
			new XmlFileAccess().saveDocument(document, getPersistenceXmlPath());
		} catch (Exception e) {
			throw new RuntimeException("Cannot update persistence.xml file");
		}
	}

	/**
	 * @return The path of the persistence.xml file
	 */
	public String getPersistenceXmlPath(){
		// The project path is tried first; otherwise the classpath-relative META-INF path is used.
		File file = new File("runner/src/META-INF/persistence.xml");
		if(file.exists())
			return "runner/src/META-INF/persistence.xml";
		else
			return "META-INF/persistence.xml";
	}
}
