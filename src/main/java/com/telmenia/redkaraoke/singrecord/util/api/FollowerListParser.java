/*
 * Builds a Follower from every "user" element in an XML string, in document order, inside the
 * constructor; getFollowers then returns the resulting list. A parsing or field error ends the
 * loop through the broad catch. The followers already added stay and the rest are dropped.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class FollowerListParser {

	private List<Follower> followers;
	
	public FollowerListParser(String xml){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so no external entities get resolved; parsers without this feature keep their defaults
		try{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			
		}
		followers = new ArrayList<Follower>();
		
		try{
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document docFollowers = db.parse(is);
	        NodeList usersList = docFollowers.getElementsByTagName("user");
	        
	        for (int i = 0; i < usersList.getLength(); i++) {
	        	
	        	// getElementsByTagName searches all descendants, so item(0) is the first matching
	        	// tag anywhere inside this user. id, name, country, num_fans, num_recordings and
	        	// avatar must each exist with text, or the lookup throws.
	        	String id = ((Element)usersList.item(i)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
	        	String name = ((Element)usersList.item(i)).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
	        	String genre = "";
	        	String city = "";

	        	// genre and city may be empty elements: with no child node they stay "" instead of
	        	// failing, but the element itself must still be present.
	        	if(((Element)usersList.item(i)).getElementsByTagName("genre").item(0).getChildNodes().getLength()>0)
	        		genre = ((Element)usersList.item(i)).getElementsByTagName("genre").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	if(((Element)usersList.item(i)).getElementsByTagName("city").item(0).getChildNodes().getLength()>0)
	        		city = ((Element)usersList.item(i)).getElementsByTagName("city").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	String country = ((Element)usersList.item(i)).getElementsByTagName("country").item(0).getChildNodes().item(0).getNodeValue();
	        	String fansNum = ((Element)usersList.item(i)).getElementsByTagName("num_fans").item(0).getChildNodes().item(0).getNodeValue();
	        	String recordingsNum = ((Element)usersList.item(i)).getElementsByTagName("num_recordings").item(0).getChildNodes().item(0).getNodeValue();
	        	String avatar = ((Element)usersList.item(i)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	// The counts stay strings here; Follower receives fansNum and recordingsNum
	        	// unparsed.
	        	followers.add(new Follower(id, name, genre, city, country, fansNum, recordingsNum, avatar));
	        }
		}
		catch (Exception e){
			// Catches every Exception, including the NullPointerException from a missing field, so
			// a bad field does not escape the constructor and the list may be partial.
			e.printStackTrace();
		}
	}
	
	public List<Follower> getFollowers(){

		return followers;
	}
}
