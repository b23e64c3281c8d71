package com.melnevik.smart.xmlparser;

import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.data.FamilyMemberNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the cloud's device list and user list XML: every &lt;Device&gt; and &lt;User&gt; element
 * carries its fields as attributes named like the DeviceNode / FamilyMemberNode fields. An element
 * missing one of the required attributes is skipped.
 */
public class XmlParserBySax {

	/**
	 * Results gather across parse calls on one instance, so each document needs a new parser.
	 */
	List<DeviceNode> devList = new ArrayList<DeviceNode>();
	List<FamilyMemberNode> memberList = new ArrayList<FamilyMemberNode>();

	/**
	 * Never null: a missing file or a parse error gives an empty list.
	 */
	public List<DeviceNode> parseDeviceList(String filePath) {
		try (InputStream in = new FileInputStream(filePath)) {
			if (parse(in))
				return devList;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the file cannot be opened or read, or when parsing fails.
		return new ArrayList<DeviceNode>();
	}

	/**
	 * Null on a parse error or when the list holds no user; otherwise a non-empty list.
	 */
	public List<FamilyMemberNode> parseFamilyList(InputStream xmlStream) {
		// A User missing GroupName, UserName, Cellphone or IsAdmin is not counted.
		return parse(xmlStream) && !memberList.isEmpty() ? memberList : null;
	}

	/**
	 * The first &lt;Device&gt; element (bare or inside a list), or null.
	 */
	public DeviceNode parseOneDeviceXml(InputStream xmlStream) {
		return parse(xmlStream) && !devList.isEmpty() ? devList.get(0) : null;
	}

	private boolean parse(InputStream xmlStream) {
		try {
			// Each parse uses a new handler, but all of them add to the same lists above.
			SAXParserFactory.newInstance().newSAXParser().parse(xmlStream, new XmlNodeHandler());
			return true;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	class XmlNodeHandler extends DefaultHandler {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// GUID, DeviceName and Online are required. Every other attribute is optional and left
			// unset when absent.
			if (qName.equals("Device") && attributes.getValue("GUID") != null
					&& attributes.getValue("DeviceName") != null && attributes.getValue("Online") != null) {
				DeviceNode node = new DeviceNode();
				for (int i = 0; i < attributes.getLength(); i++) {
					// The default factory is not namespace-aware, so the qualified name is the
					// bare attribute name.
					String name = attributes.getQName(i);
					String value = attributes.getValue(i);
					switch (name) {
						case "GUID": node.setGUID(value); break;
						case "DeviceName": node.setDeviceName(value); break;
						case "DeviceType": node.setDeviceType(value); break;
						case "Online": node.setOnline(value); break;
						case "Mobile": node.setMobile(value); break;
						case "MaxSpeed": node.setMaxSpeed(value); break;
						case "SafeAreaEnableFlag": node.setSafeAreaEnableFlag(value); break;
						case "Longitude": node.setLongitude(value); break;
						case "Latitude": node.setLatitude(value); break;
						case "EncoderNumber": node.setEncoderNumber(value); break;
						case "OffLineTime": node.setOffLineTime(value); break;
						default:
							// SafeArea1 .. SafeArea6
							if (name.matches("SafeArea[1-6]"))
								node.setSafeArea(name.charAt(8) - '0', value);
							break;
					}
				}
				devList.add(node);
			} else if (qName.equals("User") && attributes.getValue("GroupName") != null && attributes.getValue("UserName") != null
					&& attributes.getValue("Cellphone") != null && attributes.getValue("IsAdmin") != null) {
				FamilyMemberNode member = new FamilyMemberNode();
				member.setGroupName(attributes.getValue("GroupName"));
				member.setUserName(attributes.getValue("UserName"));
				member.setCellphone(attributes.getValue("Cellphone"));
				member.setIsAdmin(attributes.getValue("IsAdmin"));
				// Relation is optional and may be null.
				member.setRelation(attributes.getValue("Relation"));
				memberList.add(member);
			}
			super.startElement(uri, localName, qName, attributes);
		}
	}

}
