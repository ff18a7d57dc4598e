/*
 * Walks every "tab" element of an XML string and builds one RecordingCategory per tab from its
 * name, type and keywords. Each tab also gets either a list of song entries or, when no songs
 * element exists, a list of duet entries. While filling a tab it may append one placeholder
 * SongItem chosen by ActivityUtils.pickAdMode(activity), and it records which kind in pos. It
 * keeps a per-title threshold map that getTabCount reads afterwards. It also bumps the static
 * AppConfig.recordingChannels once per finished tab, so each construction adds to that shared
 * counter.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingCategory;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses a tab list document into RecordingCategory objects, each holding its songs or duets, with a promo
 * entry possibly inserted after a fixed number of items. All work happens in the constructor; on
 * any failure the tabs parsed so far are kept and the rest are dropped.
 */
public final class TabListParser {

	/**
	 * Filled in document order. A tab is added only after all its entries parse, so an exception
	 * in the middle of a tab drops that tab too.
	 */
	private List<RecordingCategory> tabs;
	
	/**
	 * Maps each title to its song threshold as a string, "10" or "1". LinkedHashMap keeps
	 * first-seen title order, and a repeated title overwrites its value.
	 */
	private Map<String, String> tabSizes;
	/**
	 * Starts false, so the first tab gets "10", the second "1", the third "10", and so on.
	 */
	private boolean alternate;
	/**
	 * Counts the placeholder entries added across all tabs of this document.
	 */
	private int insertedCount = 0;
	
	public TabListParser(String xml, Activity activity){
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Refuse DTDs so no external entities get resolved; parsers without this feature keep their defaults
		try{
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(ParserConfigurationException e){
			
		}
		// Both collections exist before parsing, so getTabs and getTabCount work even if the XML
		// is rejected.
		tabs = new ArrayList<RecordingCategory>();
		tabSizes = new LinkedHashMap<String, String>();
		
		try{
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document docSongs = db.parse(is);
	        NodeList songsList = docSongs.getElementsByTagName("tab");
	        
	        for (int i = 0; i < songsList.getLength(); i++) {
	        	
	        	Node tabNode = (Node)songsList.item(i);
	        	
	        	String title = ((Element)tabNode).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
	        	String type = ((Element)tabNode).getElementsByTagName("type").item(0).getChildNodes().item(0).getNodeValue();
	        	// An empty keywords element has no child node, so keywords falls back to "". A
	        	// missing keywords element still throws.
	        	String keywords = ((Element)tabNode).getElementsByTagName("keywords").item(0).getChildNodes().item(0) != null
	        			? ((Element)tabNode).getElementsByTagName("keywords").item(0).getChildNodes().item(0).getNodeValue() : "";
	        	List<SongItem> songs = new ArrayList<SongItem>();
        		// Stays "none" unless a placeholder is inserted; then it holds the tag for the
        		// mode that was picked.
        		String pos = "none";
	        	
    			if(alternate)
            		tabSizes.put(title, "1");
            	else
            		tabSizes.put(title, "10");
            	
            	// Flips for every tab, including tabs with duets or no entries, so the thresholds
            	// follow tab position, not content.
            	alternate = !alternate;
	        	
	        	// songs wins when both songs and duets exist. A tab with neither is still added,
	        	// with an empty list.
	        	if(((Element)tabNode).getElementsByTagName("songs").item(0) != null){
	        	
		        	NodeList songNodeList = ((Node)((Element)tabNode).getElementsByTagName("songs").item(0)).getChildNodes();
		        	
		        	// Counts only the nodes that pass the text-node check below, so whitespace and
		        	// inserted placeholders never advance it.
		        	int songsCount = 0;
		        	
		        	for(int j = 0; j<songNodeList.getLength(); j++){
		
		        		Node songNode = songNodeList.item(j);
		        		
		        		// whitespace text nodes between the song elements are skipped
		        		if(!songNode.getClass().toString().equals("class org.apache.harmony.xml.dom.TextImpl")){
		        			
		        			songsCount++;
		        			
		        			String id = ((Element)songNode).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
							String songTitle = ((Element)songNode).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
							String artist = ((Element)songNode).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
							String quality = ((Element)songNode).getElementsByTagName("quality").item(0).getChildNodes().item(0).getNodeValue();
							String androidAccess = ((Element)songNode).getElementsByTagName("android_access").item(0).getChildNodes().item(0).getNodeValue();
							String image = ((Element)songNode).getElementsByTagName("image").item(0).getChildNodes().item(0).getNodeValue();
							String recorded = ((Element)songNode).getElementsByTagName("recorded").item(0).getChildNodes().item(0).getNodeValue();
							boolean yt = false;
							
							try{
								// A missing, empty or non-numeric yt leaves yt false; only the
								// integer 1 sets it true.
								yt = Integer.parseInt(((Element)songNode).getElementsByTagName("yt").item(0).getChildNodes().item(0).getNodeValue()) == 1;
							}						
							catch(Exception e){
								
							}
														
							String url_share = "";
							
							// url_share must exist but may be empty, in which case it stays "".
							if(((Element)songNode).getElementsByTagName("url_share").item(0).getChildNodes().getLength()>0)
								url_share = ((Element)songNode).getElementsByTagName("url_share").item(0).getChildNodes().item(0).getNodeValue();
							
							boolean scr = false;
							String scr_best = "0";
							
							try{
								// scr is true when any scr descendant exists, whatever its
								// content.
								if(((Element)songNode).getElementsByTagName("scr").getLength() > 0)
									scr = true;
								else
									scr = false;
								
								try{
									// scr_best keeps "0" when the tag is missing or empty.
									scr_best = (((Element)songNode).getElementsByTagName("scr_best").item(0).getChildNodes().item(0).getNodeValue());
								}
								catch(Exception e){
									
								}
							}
							catch(Exception e){
								scr = false;
							}

		        			// recorded must parse as an integer. Otherwise the outer catch ends
		        			// parsing, and this tab is not added.
		        			songs.add(new SongItem(id, songTitle, artist, Integer.parseInt(recorded), image, androidAccess, quality,
		        					yt, url_share, scr, scr_best));
				        	
		        			// For the first tab the threshold is 10, so the placeholder follows
		        			// the tenth song at list index 10, and a tab with fewer than 10 songs
		        			// gets none. For the second tab it is 1, giving the first song, then
		        			// the placeholder, then the rest.
		        			int songsCountNoAd = Integer.parseInt(tabSizes.get(title));
		        			
		        			// after this many songs a promo entry is inserted
		        			if(songsCount == songsCountNoAd){
		        			 
		        				// Mode 0, or any value other than 1 to 4, adds nothing and leaves
		        				// pos as "none". Modes 1 to 4 append an empty SongItem whose index
		        				// equals the mode, mark it saved and set pos. The count equals the
		        				// threshold only once per tab, so at most one placeholder is
		        				// added.
		        				switch (ActivityUtils.pickAdMode(activity)){
						        	case 0:
						        		break;
						        	case 1:
						        		SongItem s = new SongItem("", "", "", 0, "", 
						                		"", "", "");
						        		s.index = 1;
						        		s.markSaved();
						        		
						            	insertedCount++;
						            	
						            	songs.add(s);
						            	
						            	pos = "rate";
						            	
						            	break;
						            case 2:
					                	SongItem s2 = new SongItem("", "", "", 0, "", 
						                		"", "", "");
					                	insertedCount++;
					                	
					                	s2.index = 2;
					                	s2.markSaved();
					                	
					                	songs.add(s2);
					                	
					                	pos = "kp";
				                    	
					                	break;
					                case 3:
					                	SongItem s3 = new SongItem("", "", "", 0, "", 
						                		"", "", "");
					                	s3.index = 3;
					                	
					                	insertedCount++;
					                	s3.markSaved();
					                	
					                	songs.add(s3);
					                	
					                	pos = "mc";
				                    	
					                	break;
					                case 4:
					                	SongItem s4 = new SongItem("", "", "", 0, "", 
						                		"", "", "");
					                	s4.index = 4;
					                	
					                	insertedCount++;
					                	s4.markSaved();
					                	
					                	songs.add(s4);
					                	
					                	pos = "pu";
				                    	
					                	break;
					        	}
		        			
		        			}
		        		}
	        		}
	        	}
	        	else if (((Element)tabNode).getElementsByTagName("duets").item(0) != null){

		        	NodeList duetNodeList = ((Node)((Element)tabNode).getElementsByTagName("duets").item(0)).getChildNodes();
		        	
		        	int duetsCount = 0;
		        	
		        	for(int j = 0; j<duetNodeList.getLength(); j++){
		        		
		        		Node duetNode = duetNodeList.item(j);
		        		
		        		if(!duetNode.getClass().toString().equals("class org.apache.harmony.xml.dom.TextImpl")){
		        						
		        			duetsCount++;
		        					        			
		        			String id = ((Element)duetNode).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
							String songTitle = ((Element)duetNode).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
							String artist = ((Element)duetNode).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
							String username = ((Element)duetNode).getElementsByTagName("user").item(0).getChildNodes().item(0).getNodeValue();
							String duet_days_left = ((Element)duetNode).getElementsByTagName("duet_days_left").item(0).getChildNodes().item(0).getNodeValue();
							String duet_thumbnail = ((Element)duetNode).getElementsByTagName("duet_thumbnail").item(0).getChildNodes().item(0).getNodeValue();
							String recorded = ((Element)duetNode).getElementsByTagName("duet_recorded_times").item(0).getChildNodes().item(0).getNodeValue();
							String songId = ((Element)duetNode).getElementsByTagName("song_id").item(0).getChildNodes().item(0).getNodeValue();
							String type2 = ((Element)duetNode).getElementsByTagName("duet_type").item(0).getChildNodes().item(0).getNodeValue();
							String group = ((Element)duetNode).getElementsByTagName("group").item(0).getChildNodes().item(0).getNodeValue();
							String avatar = ((Element)duetNode).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
							boolean isgroup = ((Element)duetNode).getElementsByTagName("isgroup").item(0).getChildNodes().item(0).getNodeValue().equals("1");
							String duetfile = ((Element)duetNode).getElementsByTagName("duet_file").item(0).getChildNodes().item(0).getNodeValue();
								
							boolean yt = false;
							
							try{
								yt = Integer.parseInt(((Element)duetNode).getElementsByTagName("yt").item(0).getChildNodes().item(0).getNodeValue()) == 1;
							}						
							catch(Exception e){
								
							}
								        				
		        			// Duet entries use the longer SongItem constructor. recorded comes
		        			// from duet_recorded_times, and isgroup is true only for the exact
		        			// text "1".
		        			songs.add(new SongItem(id, songTitle, artist, username,
		        				duet_days_left, duet_thumbnail, Integer.parseInt(recorded), songId, type2, group,
		        				avatar, duetfile, yt, isgroup));
		        			
		        			// Duet tabs use a fixed threshold of 1, ignoring tabSizes, so any
		        			// placeholder sits right after the first duet.
		        			int duetCountNoAd = 1;

		        			if(duetsCount == duetCountNoAd){
		        			 
		        				// Uses the same mode mapping as for songs, except that the duet
		        				// placeholders are not marked saved.
		        				switch (ActivityUtils.pickAdMode(activity)){
						        	case 0:
						        		break;
						        	case 1:
						        		SongItem s2 = new SongItem("", "", "", "", "", "", 0, "", 
						        				"", "", "", "", false, false);
						        		s2.index = 1;
						                	
						        		insertedCount++;
						        		songs.add(s2);
						                	
						        		pos = "rate";
					                	
						        		break;
						            
						            case 2:
					                	SongItem s3 = new SongItem("", "", "", "", "", "", 0, "", 
					        				"", "", "", "", false, false);
					                	insertedCount++;
					                	
					                	s3.index = 2;
					                	songs.add(s3);
					                	
					                	pos = "kp";
				                    	
					                	break;
					                case 3:
					                	
					                	SongItem s4 = new SongItem("", "", "", "", "", "", 0, "", 
						        				"", "", "", "", false, false);
						        		
					                	s4.index = 3;
					                	
					                	insertedCount++;
					                	songs.add(s4);

					                	pos = "mc";
				                    	
					                	break;
					                case 4:
					                	SongItem s5 = new SongItem("", "", "", "", "", "", 0, "", 
						        				"", "", "", "", false, false);
						        		
					                	s5.index = 4;
					                	
					                	insertedCount++;
					                	songs.add(s5);
					                	
					                	pos = "pu";
				                    	
					                	break;
					        	}
		        			
		        			}
		        		}
					}
	        	}

	        	// Reached only when every entry in the tab parsed. pos tells the consumer which
	        	// placeholder, if any, the list contains.
	        	tabs.add(new RecordingCategory(title, type, keywords, songs, pos));
	        	
            	// Static and not reset here, so parsing two documents with three tabs each leaves
            	// it six higher than before.
            	AppConfig.recordingChannels++;

	        }
	        
		}
		catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<RecordingCategory> getTabs(){

		return tabs;
	}
	
	/**
	 * Returns the threshold stored for title, 10 or 1. An unknown title gives 0, because
	 * parseInt(null) throws and the catch leaves count at 0.
	 */
	public int getTabCount(String title){
		
		int count = 0;
		
		try{
			count = Integer.parseInt(tabSizes.get(title));
		}
		catch(Exception e){
			
		}
		
		return count;
	}
}
