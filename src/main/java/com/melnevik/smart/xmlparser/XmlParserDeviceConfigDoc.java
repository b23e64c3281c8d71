/*
 * Parses a device-configuration XML stream with SAX and returns one DeviceAttr for each distinct
 * type/subtype pair found in prod elements. parserDeviceConfigDoc creates a parser and feeds the
 * stream to the inner handler. As elements start, the handler writes into the outer instance's
 * list and its sumNumber field. Parser errors are printed, and whatever was collected up to that
 * point is returned.
 */
package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.DeviceAttr;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserDeviceConfigDoc {

	/**
	 * Set from the sum attribute of a prodList element, so it keeps the last such value seen.
	 */
	int sumNumber;
	/**
	 * Held on the instance, so calls on the same object add to one list, and the duplicate check
	 * also covers entries from earlier calls.
	 */
	List<DeviceAttr> config_device_type_list = new ArrayList<DeviceAttr>();

	public List<DeviceAttr> parserDeviceConfigDoc(InputStream xmlStream) {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		SAXParser parser;
		try {
			parser = factory.newSAXParser();

			XmlDeviceListHandler handler = new XmlDeviceListHandler();

			// Returns once the whole stream is read. The handler fills the list as it goes, so
			// after a SAXException or IOException the list keeps every entry read before the
			// failure.
			parser.parse(xmlStream, handler);

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return config_device_type_list;

	}

	class XmlDeviceListHandler extends DefaultHandler {

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

			if (qName.equals("prod")) {
				String comName = attributes.getValue("company");
				// Each numeric attribute must be present and be a decimal integer. A missing or
				// malformed one throws NumberFormatException, which is not among the caught types
				// and so leaves parserDeviceConfigDoc.
				int type = Integer.parseInt(attributes.getValue("type"));
				int subtype = Integer.parseInt(attributes.getValue("subtype"));

				int layoutType = Integer.parseInt(attributes.getValue("layouttype"));

				int baudrate = Integer.parseInt(attributes.getValue("baudRate"));
				int protocol = Integer.parseInt(attributes.getValue("protocol"));
				int node = Integer.parseInt(attributes.getValue("node"));
				int readwrite = Integer.parseInt(attributes.getValue("readwrite"));
				int compareMode = Integer.parseInt(attributes.getValue("compareMode"));

				int rx = Integer.parseInt(attributes.getValue("rx"));
				int tx = Integer.parseInt(attributes.getValue("tx"));

				String name = attributes.getValue("name");
				String subname = attributes.getValue("subname");
				String pic = attributes.getValue("pic");
				String priv = attributes.getValue("priv");
				int hastimeout = Integer.parseInt(attributes.getValue("hastimeout"));
				String actionlist = attributes.getValue("actions");

				// The actions attribute must be present; it is split on colons, so "a:b:c" becomes
				// three entries.
				DeviceAttr device = new DeviceAttr(comName, type, subtype, layoutType, baudrate, protocol, node, readwrite, compareMode, name, subname, pic, priv, rx,
						tx, hastimeout, actionlist.split(":"));
				// skip entries whose type/subtype pair is already known
				boolean find = false;
				// The first entry wins: a later prod with type 3 and subtype 1 is dropped if a
				// device with that same pair is already listed, whatever its other attributes.
				for (DeviceAttr item : config_device_type_list) {
					if (item.type == device.type && item.subtype == device.subtype) {
						find = true;
						break;
					}
				}
				if (!find)
					config_device_type_list.add(device);
			} else if (qName.equals("prodList")) {
				sumNumber = Integer.parseInt(attributes.getValue("sum"));
			}

			super.startElement(uri, localName, qName, attributes);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {

			super.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
		}

	}

}
