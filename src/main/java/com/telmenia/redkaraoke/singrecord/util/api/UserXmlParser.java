/*
 * Parses an XML string into a UserProfile2. The constructor builds a DOM, reads the text of each
 * child tag of every user element into locals, converts the counters to integers, and stores the
 * profile in a field returned by getUser. All parsing happens in the constructor, and a later user
 * element replaces an earlier one, so only the last survives. Every exception raised while
 * building, parsing or reading is caught and printed, leaving the field at its value before the
 * failure. The no-argument constructor parses nothing, so getUser on such an instance returns
 * null.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.telmenia.redkaraoke.singrecord.videoComments.UserProfile2;

public final class UserXmlParser {
	/**
	 * Stays null when the string holds no user element or when the parse fails before the first
	 * profile is built.
	 */
	private UserProfile2 user;
	
	public UserXmlParser(){
		
	}
	public UserXmlParser(String xmlString){
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities from being resolved
		try {
			// A rejected first feature skips the second, and the parse then proceeds with the
			// factory's default entity handling.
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

			// Matches are processed in document order, and the profile from the last one is the
			// one kept.
			NodeList users = doc.getElementsByTagName("user");

			for (int i = 0; i < users.getLength(); i++) {

				// id, name and profilepic are required. A missing or empty tag makes item(0)
				// return null, and the resulting NullPointerException is caught by the final
				// handler, so no profile is built for this user.
				String id = ((Element) users.item(i)).getElementsByTagName("id")
						.item(0).getChildNodes().item(0).getNodeValue();

				String name = ((Element) users.item(i)).getElementsByTagName("name")
						.item(0).getChildNodes().item(0).getNodeValue();

				String profilepic = ((Element) users.item(i)).getElementsByTagName("profilepic")
						.item(0).getChildNodes().item(0).getNodeValue();

				// Optional fields default to an empty string, but the tag must still exist, since
				// the child-count check is called on item(0).
				String genre = "";
				if (((Element) users.item(i)).getElementsByTagName("genre").item(0)
						.getChildNodes().getLength() > 0) {
					genre = ((Element) users.item(i)).getElementsByTagName("genre")
							.item(0).getChildNodes().item(0).getNodeValue();
				}
				String city = "";
				if (((Element) users.item(i)).getElementsByTagName("city").item(0)
						.getChildNodes().getLength() > 0) {
					city = ((Element) users.item(i)).getElementsByTagName("city")
							.item(0).getChildNodes().item(0).getNodeValue();
				}
				
				// country has no emptiness check, so an empty country tag aborts this user through
				// the final catch.
				String country = ((Element) users.item(i)).getElementsByTagName("country")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String biography = "";
				if (((Element) users.item(i)).getElementsByTagName("biography").item(0)
						.getChildNodes().getLength() > 0) {
					biography = ((Element) users.item(i)).getElementsByTagName("biography")
							.item(0).getChildNodes().item(0).getNodeValue();
				}
				
				String birthday = "";
				if (((Element) users.item(i)).getElementsByTagName("birthday").item(0)
						.getChildNodes().getLength() > 0) {
					birthday = ((Element) users.item(i)).getElementsByTagName("birthday")
							.item(0).getChildNodes().item(0).getNodeValue();
				}
				
				String group = "";
				if (!"rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i)).getElementsByTagName("group")
							.item(0).getChildNodes().getLength() > 0) {
						group = ((Element) users.item(i))
								.getElementsByTagName("group").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				boolean isVIP = false;
				if ("rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i)).getElementsByTagName("tcms")
							.item(0).getChildNodes().getLength() > 0) {
						group = ((Element) users.item(i))
								.getElementsByTagName("tcms").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				// VIP status is a case-insensitive match on the group text, so "VIP" and "vip"
				// both give true, and an empty group tag gives false.
				isVIP = group.equalsIgnoreCase("VIP");

				String expiry_date = "";
				if (!"rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("expirydate").item(0)
							.getChildNodes().getLength() > 0) {
						expiry_date = ((Element) users.item(i))
								.getElementsByTagName("expirydate").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				if ("rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("tcms_expirydate").item(0)
							.getChildNodes().getLength() > 0) {
						expiry_date = ((Element) users.item(i))
								.getElementsByTagName("tcms_expirydate").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				String recurring = "";
				if (!"rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("recurring").item(0)
							.getChildNodes().getLength() > 0) {
						recurring = ((Element) users.item(i))
								.getElementsByTagName("recurring").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				if ("rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("tcms_recurring").item(0)
							.getChildNodes().getLength() > 0) {
						recurring = ((Element) users.item(i))
								.getElementsByTagName("tcms_recurring").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}

				String payment_api = "";
				if (!"rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("paymentapi").item(0)
							.getChildNodes().getLength() > 0) {
						payment_api = ((Element) users.item(i))
								.getElementsByTagName("paymentapi").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				if ("rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("tcms_paymentapi").item(0)
							.getChildNodes().getLength() > 0) {
						payment_api = ((Element) users.item(i))
								.getElementsByTagName("tcms_paymentapi").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				String vip_type = "";
				if (!"rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("vip_type").item(0)
							.getChildNodes().getLength() > 0) {
						vip_type = ((Element) users.item(i))
								.getElementsByTagName("vip_type").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				if ("rk".equalsIgnoreCase("tcms")) {
					if (((Element) users.item(i))
							.getElementsByTagName("tcms_vip_type").item(0)
							.getChildNodes().getLength() > 0) {
						vip_type = ((Element) users.item(i))
								.getElementsByTagName("tcms_vip_type").item(0)
								.getChildNodes().item(0).getNodeValue();
					}
				}
				
				
				// The five counters are required. numfollowers and numfollowing go through
				// Integer.parseInt and the other three through Integer.valueOf. Text such as "12k"
				// or " 12" therefore throws NumberFormatException, which the final handler
				// catches, leaving the field unchanged.
				String numfollowers = ((Element) users.item(i)).getElementsByTagName("numfollowers")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String numfollowing = ((Element) users.item(i)).getElementsByTagName("numfollowing")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String numcomments = ((Element) users.item(i)).getElementsByTagName("numcomments")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String numopenduets = ((Element) users.item(i)).getElementsByTagName("numopenduets")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String numrecordings = ((Element) users.item(i)).getElementsByTagName("numrecordings")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				String site = "";
				if (((Element) users.item(i)).getElementsByTagName("site").item(0)
						.getChildNodes().getLength() > 0) {
					site = ((Element) users.item(i)).getElementsByTagName("site")
							.item(0).getChildNodes().item(0).getNodeValue();
				}
				
				String backgroundpic = ((Element) users.item(i)).getElementsByTagName("backgroundpic")
						.item(0).getChildNodes().item(0).getNodeValue();
				// The profile is assigned only after every field and number of this element has
				// been parsed, so a failure anywhere above keeps the previous profile.
				user = new UserProfile2(id,name,city,country,genre,profilepic,biography,birthday, isVIP?true:false, Integer.parseInt(numfollowers), Integer.parseInt(numfollowing), site, expiry_date, recurring, payment_api, vip_type, Integer.valueOf(numcomments), Integer.valueOf(numopenduets), Integer.valueOf(numrecordings), backgroundpic);
				}
		
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Catches the NullPointerException from a missing or empty required tag and the
			// NumberFormatException from a non-numeric counter. Bad content therefore never
			// escapes the constructor; only the printed stack trace records it.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Returns the profile from the last fully read user element, or null.
	 */
	public final UserProfile2 getUser(){
		return user;
	}
}
