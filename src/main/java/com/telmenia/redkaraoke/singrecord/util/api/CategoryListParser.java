/*
 * Parses an XML string into ApiStringGroup entries, one for each element named by parentTag. Each
 * entry gets that element's id and name, plus an img for "genre" elements or a code for any other
 * tag. All parsing happens in the constructor. getItems hands back the list and sortItems reorders
 * it in place, so call sortItems before reading if sorted order is wanted.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import com.telmenia.redkaraoke.singrecord.onBoarding.NameComparator;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class CategoryListParser {
	
public CategoryListParser(String xml, String parentTag){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so no external entities get resolved; parsers without this feature keep their defaults
		try{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			
		}
		items = new ArrayList<ApiStringGroup>();
		String img = "";
		String code = "";
		
		try{
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document docSongs = db.parse(is);
	        NodeList categoryList = docSongs.getElementsByTagName(parentTag);

	        // Each matched element must hold non-empty id and name children, and img or code. A
	        // missing one yields a null node and a NullPointerException; the catch below absorbs
	        // it, so the list keeps only the entries added before that element.
	        for (int i = 0; i < categoryList.getLength(); i++) {
	        	
	        	String id = ((Element)categoryList.item(i)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
	        	String name = ((Element)categoryList.item(i)).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
	        	
	        	// genres carry an image, other categories a code
	        	if(parentTag.equals("genre")){
	        		img = ((Element)categoryList.item(i)).getElementsByTagName("img").item(0).getChildNodes().item(0).getNodeValue();
	        		code = "";}
	        	else{
	        		code = ((Element)categoryList.item(i)).getElementsByTagName("code").item(0).getChildNodes().item(0).getNodeValue();
	        		img = "";}
	        	
	        	items.add(new ApiStringGroup(id, name, img, code));
	        }
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public List<ApiStringGroup> getItems(){

		// Returns the same list object that sortItems reorders, not a copy.
		return items;
	}
	
	public void sortItems(){
        	
		Collections.sort(items, new NameComparator());
	}
	
	private List<ApiStringGroup> items;
}
