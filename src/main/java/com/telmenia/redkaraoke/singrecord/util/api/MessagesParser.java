/*
 * Turns an XML response into MessageItem objects, one per messages element, all inside the
 * constructor; getMessages returns the filled list, which is partial if parsing failed midway.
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

import com.telmenia.redkaraoke.singrecord.messages.MessageItem;

public final class MessagesParser {
	/**
	 * Un objeto List de tipo MessageItem
	 */
	private List<MessageItem> messages;

	/**
	 * Constructor
	 * 
	 * @param XML
	 *            En el obtenemos los datos de los mensajes
	 */
	public MessagesParser(String XML) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			// Rejects DOCTYPE declarations when supported; an unsupported feature is ignored.
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// El parser no admite esta opción
		}
		// Set before parsing so the getter never returns null.
		this.messages = new ArrayList<MessageItem>();

		try {
			Document document = null;
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource(new StringReader(XML));
			document = documentBuilder.parse(inputSource);
			// Each messages element, not a child inside it, is one message.
			NodeList nl = document.getElementsByTagName("messages");
			for (int i = 0; i < nl.getLength(); i++) {
				String comment = "";
				try {
					// The comment is optional: a missing or empty comment tag gives "" instead of
					// aborting, unlike every other field below.
					comment = ((Element) nl.item(i)).getElementsByTagName("comment").item(0).getChildNodes().item(0)
							.getNodeValue();
				} catch (Exception e) {
					comment = "";
				}
				String date = ((Element) nl.item(i)).getElementsByTagName("date").item(0).getChildNodes().item(0)
						.getNodeValue();
				String avatar = ((Element) nl.item(i)).getElementsByTagName("avatar").item(0).getChildNodes().item(0)
						.getNodeValue();
				String username = ((Element) nl.item(i)).getElementsByTagName("username").item(0).getChildNodes()
						.item(0).getNodeValue();
				String noread = ((Element) nl.item(i)).getElementsByTagName("noread").item(0).getChildNodes().item(0)
						.getNodeValue();
				String userid = ((Element) nl.item(i)).getElementsByTagName("userid").item(0).getChildNodes().item(0)
						.getNodeValue();

				// noread must be an integer such as "2"; a bad value ends the loop here. The
				// constructor order differs from the read order: username comes first and comment
				// third.
				this.messages.add(new MessageItem(username, date, comment, Integer.parseInt(noread), avatar, userid));
			}
		} catch (Exception e) {
			// Malformed XML, a missing required tag or a bad number lands here; messages added
			// before the failure stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * @return El objeto List<MessageItem>.
	 */
	public final List<MessageItem> getMessages() {
		return this.messages;
	}
}
