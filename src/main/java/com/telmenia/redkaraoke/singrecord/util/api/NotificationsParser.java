/*
 * Converts an XML response into NotificationItem objects, one for each notification element, in
 * the constructor; getNotifications returns the list. The id, type and readed fields are required
 * and kept as text, while the others fall back to "" when their element is empty. No field is
 * converted to a number, so only malformed XML or an absent or empty required element stops
 * parsing.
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

import com.telmenia.redkaraoke.singrecord.notifications.NotificationItem;

public final class NotificationsParser {
	/**
	 * Un objeto List de tipo NotificationItem
	 */
	private List<NotificationItem> notifications;

	/**
	 * Constructor
	 * 
	 * @param XML
	 *            En el obtenemos los datos de las notificaciones
	 */
	public NotificationsParser(String XML) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			// Rejects DOCTYPE declarations where the parser supports the feature; if not, the
			// exception is ignored and parsing continues.
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// El parser no admite esta opción
		}
		// Set before parsing so the getter never returns null.
		this.notifications = new ArrayList<NotificationItem>();

		try {
			Document document = null;
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(XML));
			document = documentBuilder.parse(inputSource);
			NodeList nl = document.getElementsByTagName("notification");
			for (int i = 0; i < nl.getLength(); i++) {
				// The first three fields have no guard: an empty or missing id, type or readed
				// element throws and ends the loop, keeping earlier notifications.
				String id = ((Element) nl.item(i))
						.getElementsByTagName("id").item(0).getChildNodes()
						.item(0).getNodeValue();
				String type = ((Element) nl.item(i))
						.getElementsByTagName("type").item(0).getChildNodes()
						.item(0).getNodeValue();
				String readed = ((Element) nl.item(i))
						.getElementsByTagName("readed").item(0)
						.getChildNodes().item(0).getNodeValue();
				String username = "";
				// The guard checks only for child nodes, so an empty username element gives "",
				// but a notification with no username element at all still throws a
				// NullPointerException on item(0).
				if (((Element) nl.item(i))
						.getElementsByTagName("username").item(0).getChildNodes()
						.getLength() > 0) {
					username = ((Element) nl.item(i))
							.getElementsByTagName("username").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String avatar = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("avatar").item(0).getChildNodes()
						.getLength() > 0) {
					avatar = ((Element) nl.item(i))
							.getElementsByTagName("avatar").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String image = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("image").item(0).getChildNodes()
						.getLength() > 0) {
					image = ((Element) nl.item(i))
							.getElementsByTagName("image").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String title = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("title").item(0).getChildNodes()
						.getLength() > 0) {
					title = ((Element) nl.item(i))
							.getElementsByTagName("title").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String description = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("description").item(0)
						.getChildNodes().getLength() > 0) {
					description = ((Element) nl.item(i))
							.getElementsByTagName("description").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String godata = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("godata").item(0).getChildNodes()
						.getLength() > 0) {
					godata = ((Element) nl.item(i))
							.getElementsByTagName("godata").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String date = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("date").item(0).getChildNodes()
						.getLength() > 0) {
					date = ((Element) nl.item(i))
							.getElementsByTagName("date").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				
				// Same pattern as above: an empty unreaded element gives "", and one holding 3
				// gives the string "3".
				String unreaded = "";
				if (((Element) nl.item(i))
						.getElementsByTagName("unreaded").item(0).getChildNodes()
						.getLength() > 0) {
					unreaded = ((Element) nl.item(i))
							.getElementsByTagName("unreaded").item(0)
							.getChildNodes().item(0).getNodeValue();
				}

				// Arguments follow the read order, all as strings.
				this.notifications.add(new NotificationItem(id, type,
						readed, username, avatar, image, title, description,
						godata, date, unreaded));
			}
		} catch (Exception e) {
			// Any parse error or absent element lands here after printing its trace; the list
			// keeps what was added so far.
			e.printStackTrace();
		}
	}

	/**
	 * @return El objeto List<NotificationItem>.
	 */
	public final List<NotificationItem> getNotifications() {
		// Returns the list instance itself, not a copy, so callers share it with this parser.
		return this.notifications;
	}
}
