/*
 * Turns an XML response into SongItem objects, one per duet element. The constructor does all the
 * work: it parses the string with a DOM builder, reads fixed child tags of each duet as text,
 * converts the count and flags, and appends a SongItem. getDuets hands back that list, which is
 * partial if a failure stopped parsing midway.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

public final class DuetsParser {
	/**
	 * Un objeto List de tipo SongItem
	 */
	private List<SongItem> duets;

	/**
	 * Constructor
	 * 
	 * @param XML
	 *            En el obtenemos los datos de los duetos
	 */
	public DuetsParser(String XML) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// Where the parser supports this feature, input with a DOCTYPE declaration is
			// rejected; otherwise the exception is swallowed and parsing runs with default
			// settings.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// El parser no admite esta opción
		}
		// Created before parsing, so getDuets returns an empty list, not null, when the XML cannot
		// be parsed.
		this.duets = new ArrayList<SongItem>();

		try {
			Document document = null;
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(XML));
			document = documentBuilder.parse(inputSource);
			// Collects every duet element at any depth, in document order.
			NodeList nl = document.getElementsByTagName("duet");
			for (int i = 0; i < nl.getLength(); i++) {
				// Each field takes the first descendant with that tag and the value of its first
				// child node; a missing or empty tag throws a NullPointerException that ends the
				// whole loop.
				String id = ((Element) nl.item(i)).getElementsByTagName("id").item(0).getChildNodes().item(0)
						.getNodeValue();
				String title = ((Element) nl.item(i)).getElementsByTagName("title").item(0).getChildNodes().item(0)
						.getNodeValue();
				String artist = ((Element) nl.item(i)).getElementsByTagName("artist").item(0).getChildNodes()
						.item(0).getNodeValue();
				String user = ((Element) nl.item(i)).getElementsByTagName("user").item(0).getChildNodes().item(0)
						.getNodeValue();
				String daysLeft = ((Element) nl.item(i)).getElementsByTagName("duet_days_left").item(0).getChildNodes()
						.item(0).getNodeValue();
				String thumbnail = ((Element) nl.item(i)).getElementsByTagName("duet_thumbnail").item(0).getChildNodes()
						.item(0).getNodeValue();
				String recordedTimes = ((Element) nl.item(i)).getElementsByTagName("duet_recorded_times").item(0)
						.getChildNodes().item(0).getNodeValue();
				String songId = ((Element) nl.item(i)).getElementsByTagName("song_id").item(0).getChildNodes().item(0)
						.getNodeValue();
				String duetType = ((Element) nl.item(i)).getElementsByTagName("duet_type").item(0).getChildNodes()
						.item(0).getNodeValue();
				String group = ((Element) nl.item(i)).getElementsByTagName("group").item(0).getChildNodes().item(0)
						.getNodeValue();
				String avatar = ((Element) nl.item(i)).getElementsByTagName("avatar").item(0).getChildNodes().item(0)
						.getNodeValue();
				String file = ((Element) nl.item(i)).getElementsByTagName("duet_file").item(0).getChildNodes()
						.item(0).getNodeValue();
				// Only the exact text "1" counts as a group; "01" or " 1" give false.
				boolean isGroup = ((Element) nl.item(i)).getElementsByTagName("isgroup").item(0).getChildNodes()
						.item(0).getNodeValue().equals("1");
				boolean yt = false;
				try {
					// Unlike isgroup this is numeric, so "01" gives true, and a missing, empty or
					// non-numeric yt tag falls back to false without skipping the duet.
					yt = Integer.parseInt(((Element) nl.item(i)).getElementsByTagName("yt").item(0).getChildNodes()
						.item(0).getNodeValue()) == 1;
				} catch (Exception e) {
					yt = false;
				}		

				// A non-numeric duet_recorded_times such as "3x" throws here and stops the loop
				// before this duet is added.
				this.duets.add(new SongItem(id, title, artist, user, daysLeft, thumbnail,
						Integer.parseInt(recordedTimes), songId, duetType, group, avatar, file, yt, isGroup));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return El objeto List<SongItem>
	 */
	public final List<SongItem> getDuets() {
		// Returns the list instance itself, so the caller shares it with this parser.
		return this.duets;
	}
}
