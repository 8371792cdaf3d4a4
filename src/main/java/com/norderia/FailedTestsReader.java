package com.norderia;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Retrieves the failed test cases 
 */
public class FailedTestsReader {

	/**
	 * This document is shared and static, so every parse replaces the one the read methods use,
	 * and concurrent readers would interfere.
	 */
	private static Document document = null;

	/**
	 * Parses the failed test methods from the XML file generated after test case execution
	 * @param inputXMLPath
	 * @throws Exception
	 */
	public List<String> parseFailedMethods(String inputXMLPath) throws Exception{
		try {
			document = new XmlFileAccess().loadDocument(inputXMLPath);
			return readMethodNames(inputXMLPath);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}	
	}

	/**
	 * Parses the name of the class that contains the failed test cases
	 * @param inputXMLPath
	 * @throws Exception
	 */
	public String parseFailedClassName(String inputXMLPath) throws Exception{
		try {
			document = new XmlFileAccess().loadDocument(inputXMLPath);
			return readClassName(inputXMLPath);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}	
	}

	/**
	 * Reads the class name from the failed test cases
	 * @param inputXMLPath
	 * @throws Exception
	 */
	private String readClassName(String inputXMLPath) throws Exception{
		String className = null;
		try {
			Element rootElement = document.getDocumentElement();

			NodeList nl = rootElement.getElementsByTagName("classes");
			// Only the first classes element is read.
			NodeList classNodes = nl.item(0).getChildNodes();

			// Child nodes alternate between whitespace text and elements, so odd indexes pick the
			// elements. Only the last class is kept, and the result is null when there are none.
			for (int count = 1; count < classNodes.getLength(); count = count + 2) {
				className = classNodes.item(count).getAttributes().item(0).getNodeValue();
			}
		} catch (Exception e) {
			// The file name is cut at the last backslash; when there is none, lastIndexOf gives -1
			// and the whole path is used.
			int indexOfFileName = inputXMLPath.lastIndexOf("\\");
			indexOfFileName ++;
			throw new Exception(inputXMLPath.substring(indexOfFileName) + " file cannot be processed");
		}

		return className;
	}

	/**
	 * Reads the names of the failed methods from the test XML file
	 * @param inputXMLPath
	 * @throws Exception
	 */
	public List<String> readMethodNames(String inputXMLPath) throws Exception {
		List<String> methodList = new ArrayList<String>();
		
		try {
			Element rootElement = document.getDocumentElement();

			NodeList nl = rootElement.getElementsByTagName("methods");
			NodeList methodNodes = nl.item(0).getChildNodes();

			// Odd indexes skip the whitespace text nodes between the include elements.
			for (int count = 1; count < methodNodes.getLength(); count = count + 2) {
				methodList.add(methodNodes.item(count).getAttributes().item(0).getNodeValue());
			}
			// This removes only the first "setUp" entry.
			methodList.remove("setUp"); // remove setup method from the failed methods list
		} catch (Exception e) {
			int indexOfFileName = inputXMLPath.lastIndexOf("\\");
			indexOfFileName ++;
			throw new Exception(inputXMLPath.substring(indexOfFileName) + " file cannot be processed");
		}
		return methodList;
	}
}
