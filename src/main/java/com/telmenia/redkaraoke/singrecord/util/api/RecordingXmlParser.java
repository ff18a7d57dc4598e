/*
 * Parses an XML string into a single Recording. The constructor builds a DOM and walks every
 * recording element. For each one it reads the first text node of each child tag into local
 * strings and flags, gathers the nested group members, and stores the result in a field that
 * getRecording later returns. All the work happens once in the constructor: a caller creates the
 * parser with the response text and then reads the result. When the input holds several recording
 * elements, each one overwrites the last, so only the final one survives. Configuration, parse and
 * I/O failures are printed and leave the field null.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.telmenia.redkaraoke.singrecord.videoComments.Recording;

public final class RecordingXmlParser {

	/**
	 * Null until a recording element has been fully read; it stays null when the string holds no
	 * recording element or the parse fails.
	 */
	private Recording recording;
	
	/**
	 * Every tag lookup below uses getElementsByTagName, which matches descendants at any depth.
	 * The value read is therefore the first matching descendant in document order, not necessarily
	 * a direct child.
	 */
	public RecordingXmlParser(String xmlString) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities from being resolved
		try {
			// Both features are set inside one try, so if the first is rejected the second is
			// never attempted and parsing continues with the factory defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(
					xmlString)));

			// Searches the whole document, so recording elements are found wherever they sit, not
			// only as children of the root.
			NodeList recordings = doc.getElementsByTagName("recording");

			for (int i = 0; i < recordings.getLength(); i++) {

				// Required fields read the tag's first child node directly. If the tag is missing,
				// or present but empty, item(0) returns null and a NullPointerException leaves the
				// constructor, since only parser, SAX and I/O exceptions are caught below.
				String id = ((Element) recordings.item(i)).getElementsByTagName("id").item(0)
				.getChildNodes().item(0).getNodeValue();

				// Optional fields default to an empty string and are read only when the tag has at
				// least one child node. The tag itself must still exist, because item(0) on an
				// absent tag is null and the length check would then throw.
				String title = "";
				if (((Element) recordings.item(i)).getElementsByTagName("title").item(0)
						.getChildNodes().getLength() > 0) {
					title = ((Element) recordings.item(i)).getElementsByTagName("title")
							.item(0).getChildNodes().item(0).getNodeValue();
				}

				String artist = "";
				if (((Element) recordings.item(i)).getElementsByTagName("artist")
						.item(0).getChildNodes().getLength() > 0) {
					artist = ((Element) recordings.item(i))
							.getElementsByTagName("artist").item(0)
							.getChildNodes().item(0).getNodeValue();
				}

				String user = ((Element) recordings.item(i)).getElementsByTagName("user").item(0)
						.getChildNodes().item(0).getNodeValue();

				String userid = ((Element) recordings.item(i)).getElementsByTagName(
						"userid").item(0).getChildNodes().item(0).getNodeValue();

				String votes = ((Element) recordings.item(i)).getElementsByTagName("votes").item(0)
						.getChildNodes().item(0).getNodeValue();

				String comments = ((Element) recordings.item(i))
						.getElementsByTagName("comments").item(0).getChildNodes()
						.item(0).getNodeValue();

				String rec_comment = "";
				if (((Element) recordings.item(i)).getElementsByTagName("rec_comment")
						.item(0).getChildNodes().getLength() > 0) {
					rec_comment = ((Element) recordings.item(i))
							.getElementsByTagName("rec_comment").item(0)
							.getChildNodes().item(0).getNodeValue();
				}

				String rec_date = ((Element) recordings.item(i)).getElementsByTagName(
						"rec_date").item(0).getChildNodes().item(0).getNodeValue();

				String rec_image = ((Element) recordings.item(i)).getElementsByTagName(
						"rec_image").item(0).getChildNodes().item(0).getNodeValue();

				String rec_file = ((Element) recordings.item(i)).getElementsByTagName(
						"rec_file").item(0).getChildNodes().item(0).getNodeValue();

				String rec_type = ((Element) recordings.item(i)).getElementsByTagName(
						"rec_type").item(0).getChildNodes().item(0).getNodeValue();
				
				String userlikes = "";
				if (((Element) recordings.item(i)).getElementsByTagName("userlikes")
						.item(0).getChildNodes().getLength() > 0) {
					userlikes = ((Element) recordings.item(i))
							.getElementsByTagName("userlikes").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				
				String rec_background = "";
				if (((Element) recordings.item(i)).getElementsByTagName("rec_background")
						.item(0).getChildNodes().getLength() > 0) {
					rec_background = ((Element) recordings.item(i))
							.getElementsByTagName("rec_background").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				
				String plays = "";
				if (((Element) recordings.item(i)).getElementsByTagName("plays")
						.item(0).getChildNodes().getLength() > 0) {
					plays = ((Element) recordings.item(i))
							.getElementsByTagName("plays").item(0)
							.getChildNodes().item(0).getNodeValue();
				}

				String genre = "";
				if (((Element) recordings.item(i)).getElementsByTagName("genre")
						.item(0).getChildNodes().getLength() > 0) {
					genre = ((Element) recordings.item(i))
							.getElementsByTagName("genre").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String city = "";
				if (((Element) recordings.item(i)).getElementsByTagName("city")
						.item(0).getChildNodes().getLength() > 0) {
					city = ((Element) recordings.item(i))
							.getElementsByTagName("city").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String country = "";
				if (((Element) recordings.item(i)).getElementsByTagName("country")
						.item(0).getChildNodes().getLength() > 0) {
					country = ((Element) recordings.item(i))
							.getElementsByTagName("country").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String userAvatar = "";
				if (((Element) recordings.item(i)).getElementsByTagName("useravatar")
						.item(0).getChildNodes().getLength() > 0) {
					userAvatar = ((Element) recordings.item(i))
							.getElementsByTagName("useravatar").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String rec_partner = "";
				if (((Element) recordings.item(i)).getElementsByTagName("partner")
						.item(0).getChildNodes().getLength() > 0) {
					rec_partner = ((Element) recordings.item(i))
							.getElementsByTagName("partner").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String rec_partner_genre = "";
				if (((Element) recordings.item(i)).getElementsByTagName("partner_genre")
						.item(0).getChildNodes().getLength() > 0) {
					rec_partner_genre = ((Element) recordings.item(i))
							.getElementsByTagName("partner_genre").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String rec_partner_city = "";
				if (((Element) recordings.item(i)).getElementsByTagName("partner_city")
						.item(0).getChildNodes().getLength() > 0) {
					rec_partner_city = ((Element) recordings.item(i))
							.getElementsByTagName("partner_city").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String rec_partner_country = "";
				if (((Element) recordings.item(i)).getElementsByTagName("partner_country")
						.item(0).getChildNodes().getLength() > 0) {
					rec_partner_country = ((Element) recordings.item(i))
							.getElementsByTagName("partner_country").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				String rec_partner_avatar = "";
				if (((Element) recordings.item(i)).getElementsByTagName("partner_avatar")
						.item(0).getChildNodes().getLength() > 0) {
					rec_partner_avatar = ((Element) recordings.item(i))
							.getElementsByTagName("partner_avatar").item(0)
							.getChildNodes().item(0).getNodeValue();
				}
				
				String processing = "";
				if (((Element) recordings.item(i))
						.getElementsByTagName("rec_processing").item(0)
								.getChildNodes().getLength() > 0) {
					processing = ((Element) recordings
							.item(i))
							.getElementsByTagName("rec_processing").item(0)
							.getChildNodes().item(0).getNodeValue();
				}

				// Only the exact text "1" sets the flag, so "0", "true" or an empty tag all give
				// false.
				boolean isDuet = false;
				if (((Element) recordings.item(i))
						.getElementsByTagName("is_duet").item(0)
								.getChildNodes().getLength() > 0) {
					isDuet = ((Element) recordings
							.item(i))
							.getElementsByTagName("is_duet").item(0)
							.getChildNodes().item(0).getNodeValue().equals("1");
				}
				// Unlike is_duet, is_group has no emptiness check, so an empty is_group tag throws
				// instead of defaulting to false.
				boolean isGroup = ((Element) recordings
						.item(i))
						.getElementsByTagName("is_group").item(0)
						.getChildNodes().item(0).getNodeValue().equals("1");

				ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();

				// Failures while reading members are caught here and printed, so a missing
				// group_members tag or a member lacking one of its three fields does not abort the
				// recording. Members read before the failure stay in the list.
				try {

					Element rec_group_members = ((Element) ((Element) recordings
							.item(i)).getElementsByTagName("group_members").item(0));
					NodeList group_members = rec_group_members
							.getElementsByTagName("group_member");
					for (int j = 0; j < group_members.getLength(); j++) {
						String username = ((Element) group_members.item(j))
								.getElementsByTagName("group_member_username")
								.item(0).getChildNodes().item(0).getNodeValue();
						String avatar = ((Element) group_members.item(j))
								.getElementsByTagName("group_member_avatar")
								.item(0).getChildNodes().item(0).getNodeValue();
						String group = ((Element) group_members.item(j))
								.getElementsByTagName("group_member_group")
								.item(0).getChildNodes().item(0).getNodeValue();

						// VIP status is a case-sensitive match, so "VIP" gives true and "vip"
						// gives false.
						GroupMember userGroupMember = new GroupMember(username,
								avatar, group.equals("VIP") ? true : false);
						groupMembers.add(userGroupMember);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs only after every field of this element has been read, so an exception above
				// skips the assignment. Each pass replaces whatever an earlier recording element
				// stored.
				recording = new Recording(id, rec_file, rec_image,rec_type,
						user, userid, title, artist, rec_comment, comments,
						votes, rec_date, userlikes, rec_background, plays, genre, city, country, userAvatar, rec_partner, rec_partner_genre, rec_partner_city, rec_partner_country, rec_partner_avatar,
						processing, isDuet, isGroup, groupMembers);
			}
		} catch (ParserConfigurationException e) {
			// These three exceptions can only come from building or parsing the document, before
			// any recording is read. After any of them the constructor returns normally and
			// getRecording gives null.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the recording built for the last recording element, or null; the same object on
	 * every call.
	 */
	public final Recording getRecording(){
		return recording;
	}

}
