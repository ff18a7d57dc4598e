/*
 * Turns each "user" element of an XML string into a Follower and exposes the list through
 * getFollowers. It reads the same fields as the other follower parser in this package, with the
 * same empty-genre and empty-city handling. Unlike that parser, it catches only the checked
 * parsing exceptions. A missing field's NullPointerException therefore leaves the constructor, and
 * no object is returned.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;

import java.io.IOException;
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
import org.xml.sax.SAXException;

public final class FollowerListXmlParser {

	private List<Follower> followers;
	
	public FollowerListXmlParser(String xml){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so no external entities get resolved; parsers without this feature keep their defaults
		try{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			
		}
		// Created before parsing so that getFollowers returns an empty list, not null, when the
		// document fails to parse.
		followers = new ArrayList<Follower>();
		
		try{
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document docFollowers = db.parse(is);
	        NodeList usersList = docFollowers.getElementsByTagName("user");
	        
	        for (int i = 0; i < usersList.getLength(); i++) {
	        	
	        	// id, name, country, num_fans, num_recordings and avatar are each read as the
	        	// first descendant tag's first child. An absent tag or an empty element makes one
	        	// of these calls dereference null.
	        	String id = ((Element)usersList.item(i)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
	        	String name = ((Element)usersList.item(i)).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
	        	String genre = "";
	        	String city = "";
	        	
	        	// An empty genre or city element has no children, so the length check keeps the
	        	// default "" rather than reading item(0).
	        	if(((Element)usersList.item(i)).getElementsByTagName("genre").item(0).getChildNodes().getLength()>0)
	        		genre = ((Element)usersList.item(i)).getElementsByTagName("genre").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	if(((Element)usersList.item(i)).getElementsByTagName("city").item(0).getChildNodes().getLength()>0)
	        		city = ((Element)usersList.item(i)).getElementsByTagName("city").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	String country = ((Element)usersList.item(i)).getElementsByTagName("country").item(0).getChildNodes().item(0).getNodeValue();
	        	String fansNum = ((Element)usersList.item(i)).getElementsByTagName("num_fans").item(0).getChildNodes().item(0).getNodeValue();
	        	String recordingsNum = ((Element)usersList.item(i)).getElementsByTagName("num_recordings").item(0).getChildNodes().item(0).getNodeValue();
	        	String avatar = ((Element)usersList.item(i)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
	        	
 	        	followers.add(new Follower(id, name, genre, city, country, fansNum, recordingsNum, avatar));
	        }
		}
		catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public List<Follower> getFollowers(){

		return followers;
	}
}
