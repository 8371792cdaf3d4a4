package com.norderia;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Loads and saves XML files as DOM documents
 */
public class XmlFileAccess {

	/**
	 * Parses the file without fetching an external DTD, dropping comments
	 * @param path
	 * @throws Exception
	 */
	public Document loadDocument(String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringComments(true);
		// Keeps the parser from fetching a DTD named by URL, such as TestNG's. setFeature throws
		// ParserConfigurationException if the parser lacks this feature.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * Writes the document to the file
	 * @param document
	 * @param path
	 * @throws Exception
	 */
	public void saveDocument(Document document, String path) throws Exception {
		// A default identity transform that overwrites the file at path.
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(document), new StreamResult(new File(path)));
	}
}
