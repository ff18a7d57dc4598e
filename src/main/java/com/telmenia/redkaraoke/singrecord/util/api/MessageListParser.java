/*
 * Each "messages" element in the XML becomes one DirectMessage built from its comment, date,
 * avatar, username, read, userid, pmid and touserid children. The constructor does all the work
 * and getMessages returns the accumulated list.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import com.telmenia.redkaraoke.singrecord.messages.DirectMessage;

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

/**
 * Parses "messages" elements into DirectMessages in document order. Any failure stops parsing and
 * keeps the messages read before it.
 */
public final class MessageListParser {

	private List<DirectMessage> messages;
	
	public MessageListParser(String xml){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so no external entities get resolved; parsers without this feature keep their defaults
		try{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			
		}
		// Assigned before the try so that getMessages returns an empty list rather than null, even
		// when the XML cannot be parsed.
		messages = new ArrayList<DirectMessage>();
		
		try{
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document docMessages = db.parse(is);
	        NodeList messagesList = docMessages.getElementsByTagName("messages");
	        
	        for (int i = 0; i < messagesList.getLength(); i++) {
	        	
	        	String comment = "";
	        	
	        	// comment is the only optional field. A missing or empty comment element throws
	        	// inside this try and leaves comment as "", and the message is still added.
	        	try{
					
	        		comment = ((Element)messagesList.item(i)).getElementsByTagName("comment").item(0).getChildNodes().item(0).getNodeValue();
					
				}
	        	catch(Exception e){
	        		
	        	}
	        	
	        	String date = ((Element)messagesList.item(i)).getElementsByTagName("date").item(0).getChildNodes().item(0).getNodeValue();
	        	String avatar = ((Element)messagesList.item(i)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
	        	String username = ((Element)messagesList.item(i)).getElementsByTagName("username").item(0).getChildNodes().item(0).getNodeValue();
	        	// read must be an integer string because it goes through Integer.parseInt below. A
	        	// value such as "1" becomes 1, while text like "yes" throws and ends the loop.
	        	String read = ((Element)messagesList.item(i)).getElementsByTagName("read").item(0).getChildNodes().item(0).getNodeValue();
	        	String userid = ((Element)messagesList.item(i)).getElementsByTagName("userid").item(0).getChildNodes().item(0).getNodeValue();
	        	String pmid = ((Element)messagesList.item(i)).getElementsByTagName("pmid").item(0).getChildNodes().item(0).getNodeValue();
	        	String touserid = ((Element)messagesList.item(i)).getElementsByTagName("touserid").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	// The argument order differs from the order of the reads above: username, date,
	        	// comment, read, avatar, userid, touserid, pmid.
	        	messages.add(new DirectMessage(username, date, comment, Integer.parseInt(read), avatar, userid, touserid, pmid));
	        }
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public List<DirectMessage> getMessages(){

		return messages;
	}
}
