/*
 * Checks XmlParserBySax on device and member lists. parseDeviceList reads from a file path, so its
 * input is written to a temporary folder. parseFamilyList and parseOneDeviceXml read from
 * in-memory UTF-8 streams. The tests cover which entries are kept, which attributes reach the node
 * getters, and how each method signals empty or unreadable input.
 */
package com.melnevik.smart.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnevik.smart.data.DeviceNode;
import com.melnevik.smart.data.FamilyMemberNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlParserBySaxTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Encodes as UTF-8 to match what the parser reads, so non-ASCII names survive the trip.
	 */
	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the content to a new file in the temporary folder, which the rule deletes after each
	 * test, and returns its path.
	 */
	private String file(String content) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void deviceListGivesEveryCompleteHost() throws Exception {
		// The second device has only a name and Online and is still kept; the third has no Online
		// and is left out. This is why two of the three are returned.
		String path = file("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceList>"
				+ "<Device GUID=\"GW0001\" DeviceName=\"Home\" Online=\"1\" DeviceType=\"0\" Longitude=\"113.5\" SafeArea2=\"a2\"/>"
				+ "<Device GUID=\"GW0002\" DeviceName=\"Büro\" Online=\"0\"/>"
				+ "<Device GUID=\"GW0003\" DeviceName=\"NoState\"/></DeviceList>");
		List<DeviceNode> list = new XmlParserBySax().parseDeviceList(path);
		assertEquals(2, list.size());
		assertEquals("GW0001", list.get(0).getGUID());
		assertEquals("Home", list.get(0).getDeviceName());
		assertEquals("1", list.get(0).getOnline());
		assertEquals("113.5", list.get(0).getLongitude());
		// The SafeArea2 attribute is read back through getSafeArea(2).
		assertEquals("a2", list.get(0).getSafeArea(2));
		assertEquals("Büro", list.get(1).getDeviceName());
		assertEquals("0", list.get(1).getOnline());

		// A list with no devices gives an empty list, not null.
		assertTrue(new XmlParserBySax().parseDeviceList(file("<DeviceList/>")).isEmpty());
	}

	@Test
	public void failuresGiveEmptyListOrNull() throws Exception {
		// A missing file gives an empty list.
		assertTrue(new XmlParserBySax().parseDeviceList(tmp.getRoot() + "/missing.xml").isEmpty());
		// An unclosed root gives an empty list, even though one complete device was read before
		// the error.
		assertTrue(new XmlParserBySax().parseDeviceList(file("<DeviceList><Device GUID=\"GW0001\" DeviceName=\"a\" Online=\"1\"/>")).isEmpty());
		// Unlike parseDeviceList, these two return null for broken or non-XML input.
		assertNull(new XmlParserBySax().parseFamilyList(xml("<UserList><User")));
		assertNull(new XmlParserBySax().parseOneDeviceXml(xml("not xml")));
	}

	@Test
	public void memberListIsNonEmptyOrNull() {
		// The third user has no Cellphone or IsAdmin and is left out.
		List<FamilyMemberNode> list = new XmlParserBySax().parseFamilyList(xml("<UserList>"
				+ "<User GroupName=\"GW0001\" UserName=\"13800000000\" Cellphone=\"13800000000\" IsAdmin=\"1\" Relation=\"me\"/>"
				+ "<User GroupName=\"GW0001\" UserName=\"u2\" Cellphone=\"13900000000\" IsAdmin=\"0\"/>"
				+ "<User GroupName=\"GW0001\" UserName=\"u3\"/></UserList>"));
		assertEquals(2, list.size());
		assertEquals("GW0001", list.get(0).getGroupName());
		assertEquals("13800000000", list.get(0).getCellphone());
		assertEquals("1", list.get(0).getIsAdmin());
		assertEquals("me", list.get(0).getRelation());
		assertEquals("u2", list.get(1).getUserName());
		assertEquals("0", list.get(1).getIsAdmin());

		// No users gives null, not an empty list, so callers must check for null.
		assertNull(new XmlParserBySax().parseFamilyList(xml("<UserList/>")));
	}

	@Test
	public void oneDeviceXmlGivesTheFirstDeviceOrNull() {
		DeviceNode node = new XmlParserBySax().parseOneDeviceXml(
				xml("<Device GUID=\"GW0009\" DeviceName=\"Shop\" Online=\"1\"/>"));
		assertEquals("GW0009", node.getGUID());
		assertEquals("Shop", node.getDeviceName());
		assertEquals("1", node.getOnline());
		// Input with no Device element gives null.
		assertNull(new XmlParserBySax().parseOneDeviceXml(xml("<DeviceList/>")));
	}
}
