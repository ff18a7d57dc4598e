/*
 * Parses an XML response string into lists of SongItem and Follower objects, which callers then
 * read through the five getters. The three-argument constructor reads a document made of numbered
 * tab elements and fills all five lists in one pass. The four-argument constructor reads a
 * response of a single kind, chosen by its element argument, and builds only the matching list.
 * Both constructors add an empty placeholder item after every twentieth entry when tab is 1 to 4.
 * Both can also raise the shared static AppConfig.recordingChannels counter when num is "0". A
 * list that a constructor never builds stays null, and the getters hide this by returning a new
 * empty list.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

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

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

/**
 * All parsing happens in the constructors. After construction an instance only holds the parsed
 * lists, and nothing in this class parses again or replaces them.
 */
public final class ResponseParser {
	
	/**
	 * Returns the field itself, so changes made by one caller are visible to later callers. When
	 * the field is null, as after the four-argument constructor chose an element other than
	 * "song", each call returns a fresh empty list, and anything added to it is lost.
	 */
	public final List<SongItem> getSongs() {
		return songs == null ? (List)(new ArrayList()) : this.songs;
	}

	/**
	 * Null only when the four-argument constructor built a different list, or failed before
	 * building any list. In that case every call returns a new, separate empty list.
	 */
	public final List<SongItem> getRecordings() {
		return recordings == null ? (List)(new ArrayList()) : this.recordings;
	}

	/**
	 * Holds Follower objects rather than SongItem, filled from user elements. Null is handled the
	 * same way as in the other getters.
	 */
	public final List<Follower> getUsers() {
		return users == null ? (List)(new ArrayList()) : this.users;
	}

	/**
	 * Filled from duet elements by either constructor. Null only after the four-argument
	 * constructor took another branch or failed to parse.
	 */
	public final List<SongItem> getDuets() {
		return duets == null ? (List)(new ArrayList()) : this.duets;
	}

	/**
	 * Filled from the third tab by the three-argument constructor, or by the "singalong" branch of
	 * the four-argument one.
	 */
	public final List<SongItem> getSingAlongSongs() {
		return singAlongSongs == null ? (List)(new ArrayList()) : this.singAlongSongs;
	}


/**
 * Expects the tabs in document order. The second tab holds songs, the third holds sing-along songs
 * inside another songs element, the fourth holds recordings, the fifth users and the sixth duets.
 * The first tab is never read. A missing tab, or a required child element that is missing,
 * produces a null node and an unchecked exception that escapes the constructor. The same happens
 * when Integer.parseInt receives a count that is not numeric.
 */
public ResponseParser(String xmlResponse, String num, int tab) 
{
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	songs = new ArrayList<SongItem>();
	recordings = new ArrayList<SongItem>();
	users = new ArrayList<Follower>();
	duets = new ArrayList<SongItem>();
	singAlongSongs = new ArrayList<SongItem>();
	
	 // The lists are created before this try, so if parse throws SAXException all five stay empty
	 // but non-null. Only the three checked exceptions below are caught. They are printed, and the
	 // constructor then returns normally with whatever had been filled.
	 try {
		 
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xmlResponse));
			Document doc = db.parse(is);
			
			// getElementsByTagName returns every descendant with this name in document order. A
			// tab nested inside another tab would therefore shift the indexes used below.
			NodeList tabs = doc.getElementsByTagName("tab");
			// item(1) is the second tab. item returns null when fewer tabs exist, and the
			// getElementsByTagName call on the next line then throws NullPointerException.
			Element line = (Element) tabs.item(1);
			NodeList tabSongs = line.getElementsByTagName("songs");
			Element line1 = (Element) tabSongs.item(0);
			// Takes every song element under the first songs element of this tab, at any depth.
			NodeList songList = line1.getElementsByTagName("song");
			
			for ( int j=0; j < songList.getLength(); j++)
			{	
				// Each field is the value of the first child node of the first matching element.
				// An element that is present but empty has no child, so item(0) is null and
				// getNodeValue throws. In this loop only url_share, which is guarded below, is
				// allowed to be empty.
				String id  = ((Element)songList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
				String title = ((Element)songList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
				String artist = ((Element)songList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
				String recorded = ((Element)songList.item(j)).getElementsByTagName("recorded").item(0).getChildNodes().item(0).getNodeValue();
				String image = ((Element)songList.item(j)).getElementsByTagName("image").item(0).getChildNodes().item(0).getNodeValue();
				String android = ((Element)songList.item(j)).getElementsByTagName("android_access").item(0).getChildNodes().item(0).getNodeValue();
				String urlShare ="";
				
				// An empty url_share element leaves urlShare as the empty string instead of
				// failing.
				if(((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().getLength() >0){
					urlShare = ((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().item(0).getNodeValue();
				}
				
				// The rec_scoring text becomes the last SongItem argument. It is required and must
				// contain text.
				String scr_best = ((Element)songList.item(j)).getElementsByTagName("rec_scoring").item(0).getChildNodes().item(0).getNodeValue();
				
				// Integer.parseInt throws NumberFormatException when recorded is empty or not a
				// plain integer, for example "" or "3.5", and nothing here catches it.
				songs.add(new SongItem(id,title,artist,Integer.parseInt(recorded),image,android,"",urlShare,scr_best));
				
				// every 20 entries an extra placeholder entry of the requested kind is inserted
				if(  j% 20  == 0)
				{	
					// The check runs after the real entry is added, so a placeholder follows
					// entries 0, 20, 40 and so on. For example, 45 songs with tab 3 give a list of
					// 48 items, with placeholders at positions 1, 22 and 43. A tab value outside 1
					// to 4 adds no placeholder.
					switch(tab)
					{
					case 1:
						 SongItem r = new SongItem("", "", "", 0, "", "", "","");
						 // In this file, index is set only on placeholder items, and it always
						 // equals the tab value that selected the case.
						 r.index = 1;
						 songs.add(r);
						 currentTab = "rate";
						 break;
					case 2:
						
						  r = new SongItem("", "", "", 0, "", "", "","");
						  r.index = 2;
						  songs.add(r);
						  currentTab = "kp";
						  break;
					case 3:
						
						 r = new SongItem("", "", "", 0, "", "", "","");
						 r.index = 3;
						 songs.add(r);
						 currentTab = "mc";
						 break;
					case 4:
						
						r= new SongItem("", "", "", 0, "", "", "","");
						r.index = 4;
						songs.add(r);
						currentTab = "pu";
						 break;
						default:
						break;	
					}
				}
				
				// When num is "0", the shared static counter grows by one for each parsed song;
				// placeholders do not count. Calling equals on the literal also works when num is
				// null.
				if("0".equals(num))
					AppConfig.recordingChannels++;
			}
			
			
			// The same tab list is reused. item(2) is the third tab, and its sing-along entries
			// also sit inside a songs element.
			line = (Element) tabs.item(2);
			tabSongs = line.getElementsByTagName("songs");
			line = (Element) tabSongs.item(0);
			songList = line.getElementsByTagName("song");
			
			for ( int j=0; j < songList.getLength(); j++)
			{	
				String id  = ((Element)songList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
				String title = ((Element)songList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
				String artist = ((Element)songList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
				String image = ((Element)songList.item(j)).getElementsByTagName("image").item(0).getChildNodes().item(0).getNodeValue();
				String recorded = ((Element)songList.item(j)).getElementsByTagName("recorded").item(0).getChildNodes().item(0).getNodeValue();
				String android = ((Element)songList.item(j)).getElementsByTagName("android_access").item(0).getChildNodes().item(0).getNodeValue();
				((Element)songList.item(j)).getElementsByTagName("quality").item(0).getChildNodes().item(0).getNodeValue();
				String urlShare ="";
				
				if(((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().getLength() >0){
					urlShare = ((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().item(0).getNodeValue();
				}
				
				// Sing-along items use the eight-argument SongItem form. The seventh argument is
				// an empty string here, while the four-argument constructor passes the quality
				// text in that position.
				singAlongSongs.add(new SongItem(id,title,artist,Integer.parseInt(recorded),image,android,"",urlShare));
				
				if(  j% 20  == 0)
				{	
					// Follows the same placeholder rule as the songs, but counted from zero within
					// this list. The sing-along list therefore gets its own placeholders at
					// positions 1, 22, 43 and so on.
					switch(tab)
					{
					case 1:
						 SongItem r = new SongItem("", "", "", 0, "", "", "","");
						 r.index = 1;
						 singAlongSongs.add(r);
						 currentTab = "rate";
						 break;
					case 2:
						
						  r = new SongItem("", "", "", 0, "", "", "","");
						  r.index = 2;
						  singAlongSongs.add(r);
						  currentTab = "kp";
						  break;
					case 3:
						
						 r = new SongItem("", "", "", 0, "", "", "","");
						 r.index = 3;
						 singAlongSongs.add(r);
						 currentTab = "mc";
						 break;
					case 4:
						
						r= new SongItem("", "", "", 0, "", "", "","");
						r.index = 4;
						singAlongSongs.add(r);
						currentTab = "pu";
						 break;
						default:
						break;	
					}
				}
				
				// Sing-along entries raise the same counter. With num "0", three songs and two
				// sing-along songs raise it by five before any recordings are read.
				if("0".equals(num))
					AppConfig.recordingChannels++;
			}
			
			
			
			
			// The fourth tab holds its recordings inside a recordings element.
			line = (Element) tabs.item(3);
			NodeList tabRecordings = line.getElementsByTagName("recordings");
			Element line2 = (Element) tabRecordings.item(0);
			NodeList recordingList = line2.getElementsByTagName("recording");
			
				for ( int j=0; j < recordingList.getLength(); j++)
				{
					// Every recording field read outside the try below is required. A missing or
					// empty one throws out of the constructor.
					String id  = ((Element)recordingList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
					String file = ((Element)recordingList.item(j)).getElementsByTagName("rec_file").item(0).getChildNodes().item(0).getNodeValue();
					String title = ((Element)recordingList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
					String artist = ((Element)recordingList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
					String user = ((Element)recordingList.item(j)).getElementsByTagName("user").item(0).getChildNodes().item(0).getNodeValue();
					String avatar = ((Element)recordingList.item(j)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
					
					String userGroup = "";
					if(!"rk".equalsIgnoreCase("tcms")) {
						userGroup = ((Element)recordingList.item(j)).getElementsByTagName("group").item(0).getChildNodes().item(0).getNodeValue();
					}else if("rk".equalsIgnoreCase("tcms")){
						if(((Element)recordingList.item(j)).getElementsByTagName("tcms").item(0).getChildNodes().getLength() >0) {
						userGroup = ((Element)recordingList.item(j)).getElementsByTagName("tcms").item(0).getChildNodes().item(0).getNodeValue();
						}
					}
					
					
					// votes, plays and num_comments are passed to Integer.parseInt when the item
					// is built, so each must be a plain integer.
					String votes = ((Element)recordingList.item(j)).getElementsByTagName("votes").item(0).getChildNodes().item(0).getNodeValue();
					String plays = ((Element)recordingList.item(j)).getElementsByTagName("plays").item(0).getChildNodes().item(0).getNodeValue();
					String num_comments  = ((Element)recordingList.item(j)).getElementsByTagName("num_comments").item(0).getChildNodes().item(0).getNodeValue();
					String image = ((Element)recordingList.item(j)).getElementsByTagName("rec_image").item(0).getChildNodes().item(0).getNodeValue();
					String rec_type  = ((Element)recordingList.item(j)).getElementsByTagName("rec_type").item(0).getChildNodes().item(0).getNodeValue();
					// The partner fields and idsong start as empty strings. They are only replaced
					// inside the try below.
					String partner = "";
					String partnerAvatar = "";
					String partnerGroup="";
					String idsong="";

					// Any exception in this block is swallowed. A recording with no is_duet
					// element throws on the first line, so idsong also stays empty even when
					// present, because it is read after the duet check inside the same try.
					try{
				    	// Only the exact text "1" marks a duet. For any other value the partner
				    	// fields stay empty and only idsong is read.
				    	if(((Element)recordingList.item(j)).getElementsByTagName("is_duet").item(0).getChildNodes().item(0).getNodeValue().equals("1")){
				    		// An empty partner element is allowed and leaves partner empty.
				    		// partner_avatar, however, must have text, or the remaining reads in
				    		// this block are skipped.
				    		if(((Element)recordingList.item(j)).getElementsByTagName("partner").item(0).getChildNodes().getLength() >0){
				    			partner  = ((Element)recordingList.item(j)).getElementsByTagName("partner").item(0).getChildNodes().item(0).getNodeValue();
				    		}
							partnerAvatar  = ((Element)recordingList.item(j)).getElementsByTagName("partner_avatar").item(0).getChildNodes().item(0).getNodeValue();
							if(!"rk".equalsIgnoreCase("tcms")) {
								partnerGroup = ((Element)recordingList.item(j)).getElementsByTagName("partner_group").item(0).getChildNodes().item(0).getNodeValue();
							}else if("rk".equalsIgnoreCase("tcms")){
								if(((Element)recordingList.item(j)).getElementsByTagName("partner_tcms").item(0).getChildNodes().getLength() >0) {
									partnerGroup = ((Element)recordingList.item(j)).getElementsByTagName("partner_tcms").item(0).getChildNodes().item(0).getNodeValue();
								}
							}
							
				    	}
				        // idsong is read for duets and non-duets alike.
				        idsong = ((Element)recordingList.item(j)).getElementsByTagName("idsong").item(0).getChildNodes().item(0).getNodeValue();
				    }
				    catch(Exception skip)
				    {
				    	
				    }
					
					// This sixteen-argument form takes the file first and the id second, unlike
					// the song forms, which start with the id.
					recordings.add(new SongItem(file,id,title,artist,user, partner, Integer.parseInt(num_comments),Integer.parseInt(votes),Integer.parseInt(plays),avatar,partnerAvatar,image,rec_type,idsong,userGroup,partnerGroup));
					
					if(  j% 20  == 0)
					{	
						// Recording placeholders use the same sixteen-argument form with zero
						// counts and empty strings. They are added after recordings 0, 20, 40 and
						// so on.
						switch(tab) 
						{ 
						case 1:
							
							 SongItem r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
							 r.index = 1;
							 recordings.add(r);
							 currentTab = "rate";
							 break;
						case 2:
							
							  r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
							  r.index = 2;
							  recordings.add(r);
							  currentTab = "kp";
							  break;
						case 3:
							
							 r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
							 r.index = 3;
							 recordings.add(r);
							 currentTab = "mc";
							 break;
						case 4:
							
							 r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
							 r.index = 4;
							 recordings.add(r);
							 currentTab = "pu";
							 break;
							default:
							break;	
						}
					}
					
					// Each recording adds one to the counter when num is "0".
					if("0".equals(num))
						AppConfig.recordingChannels++;
				}
				
				// USERS
				line = (Element) tabs.item(4);
				// The fifth tab, at index 4, holds its users inside a users element.
				NodeList tabUsers = line.getElementsByTagName("users");
				line = (Element) tabUsers.item(0);
				// This search starts from the users element, so user tags inside the recordings of
				// the fourth tab are not picked up.
				NodeList userList = line.getElementsByTagName("user");
				
				
				// Users get no placeholders and do not change the counter.
				for ( int j=0; j < userList.getLength(); j++)
				{	
					String id  = ((Element)userList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
					String name = ((Element)userList.item(j)).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
					String genre = "";
					
					// genre and city may be empty and default to "". country, numfollowers,
					// numrecordings and profilepic must have text.
					if(((Element)userList.item(j)).getElementsByTagName("genre").item(0).getChildNodes().getLength() >0){
						genre = ((Element)userList.item(j)).getElementsByTagName("genre").item(0).getChildNodes().item(0).getNodeValue();
					}
					
					String city = "";
					if(((Element)userList.item(j)).getElementsByTagName("city").item(0).getChildNodes().getLength() >0){
						city = ((Element)userList.item(j)).getElementsByTagName("city").item(0).getChildNodes().item(0).getNodeValue();
					}
					String country = ((Element)userList.item(j)).getElementsByTagName("country").item(0).getChildNodes().item(0).getNodeValue();
					String followers = ((Element)userList.item(j)).getElementsByTagName("numfollowers").item(0).getChildNodes().item(0).getNodeValue();
					// This local String shadows the recordings field for the rest of the loop
					// body, so the list would have to be reached as this.recordings here.
					String recordings = ((Element)userList.item(j)).getElementsByTagName("numrecordings").item(0).getChildNodes().item(0).getNodeValue();
					String profilepic = ((Element)userList.item(j)).getElementsByTagName("profilepic").item(0).getChildNodes().item(0).getNodeValue();
					
					// Follower receives the counts as strings, so no number parsing happens for
					// users.
					users.add(new Follower(id,name,genre,city,country,followers,recordings,profilepic));
					
				}
				
				//duets
				line = (Element) tabs.item(5);
				// The sixth tab, at index 5, holds duets. Their element names differ from those of
				// recordings: the file is in duet_file and the user group is in group.
				NodeList tabDuets= line.getElementsByTagName("duets");
				line = (Element) tabDuets.item(0);
				NodeList duetList = line.getElementsByTagName("duet");
			
				// yt is declared outside the loop but reset at the start of each iteration, so one
				// duet's flag never carries over into the next.
				boolean yt = false;
					for ( int j=0; j < duetList.getLength(); j++)
					{
						yt = false;
						String id  = ((Element)duetList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
						String title  = ((Element)duetList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
						String artist = ((Element)duetList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
						String user = ((Element)duetList.item(j)).getElementsByTagName("user").item(0).getChildNodes().item(0).getNodeValue();
						String duet_days_left = ((Element)duetList.item(j)).getElementsByTagName("duet_days_left").item(0).getChildNodes().item(0).getNodeValue();
						String duet_thumbnail = ((Element)duetList.item(j)).getElementsByTagName("duet_thumbnail").item(0).getChildNodes().item(0).getNodeValue();
						String duet_recorded_times = ((Element)duetList.item(j)).getElementsByTagName("duet_recorded_times").item(0).getChildNodes().item(0).getNodeValue();
						String song_id = ((Element)duetList.item(j)).getElementsByTagName("song_id").item(0).getChildNodes().item(0).getNodeValue();
						String duet_type = ((Element)duetList.item(j)).getElementsByTagName("duet_type").item(0).getChildNodes().item(0).getNodeValue();
						String user_group = ((Element)duetList.item(j)).getElementsByTagName("group").item(0).getChildNodes().item(0).getNodeValue();
						String avatar = ((Element)duetList.item(j)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
						String file_name = ((Element)duetList.item(j)).getElementsByTagName("duet_file").item(0).getChildNodes().item(0).getNodeValue();
						try{
							// A missing, empty or non-numeric yt element is swallowed and leaves
							// yt false. Only a value that parses to 1 sets it, so "01" counts but
							// "true" does not.
							int value = Integer.parseInt(((Element)duetList.item(j)).getElementsByTagName("yt").item(0).getChildNodes().item(0).getNodeValue());
							if(value == 1){
								yt = true;
							}
						}
						catch(Exception skip){
						}
						
						// duet_recorded_times is the only duet field parsed to int, so it must be
						// a plain integer.
						duets.add(new SongItem(id,title,artist,user,duet_days_left,duet_thumbnail,Integer.parseInt(duet_recorded_times),song_id,duet_type, user_group, avatar, file_name, yt));
						
						if(  j% 20  == 0)
						{	
							// Follows the same twenty-entry placeholder rule as the other lists,
							// counted within the duets.
							switch(tab)
							{
							case 1:
								
								SongItem r = new SongItem("", "", "", "", "", "", 0, "","",  "", "", "", false);
								 r.index = 1;
								 duets.add(r);
								 currentTab = "rate";
								 break;
							case 2:
								
								  r = new SongItem("", "", "", "", "", "", 0, "", "", "", "", "", false);
								  r.index = 2;
								  duets.add(r);
								  currentTab = "kp";
								  break;
							case 3:
								
								 r = new SongItem("", "", "", "", "", "", 0, "", "", "", "", "", false);
								 r.index = 3;
								 duets.add(r);
								 currentTab = "mc";
								 break;
							case 4:
								
								r= new SongItem("", "", "", 0, "", "", "","");
								r.index = 4;
								duets.add(r);
								currentTab = "pu";
								 break;
								default:
								break;	
							}
						}
						
					}
					
					// This check sits after the duet loop, so it adds exactly one when num is "0",
					// even when there are no duets. With 3 songs, 2 sing-along songs and 4
					// recordings, the counter rises by 10 in total.
					if("0".equals(num))
								AppConfig.recordingChannels++;
	
		} catch (ParserConfigurationException e) {
		    // Checked parse failures are only printed. The lists keep whatever was added before
		    // the failure.
		    e.printStackTrace();} 
		catch (SAXException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
				
	}	
		
	
	/**
	 * Field initializers run before the body of either constructor, even though these declarations
	 * appear after the first constructor. currentTab is therefore "" and the lists are null when
	 * parsing starts.
	 */
	private String currentTab = "";
	
	/**
	 * Each list stays null until a constructor creates it. The getters above replace null with an
	 * empty list.
	 */
	private List<SongItem> songs;
	private List<SongItem> recordings;
	private List<Follower> users;
	private List<SongItem> duets;
	
	private List<SongItem> singAlongSongs;
	
	
	/**
	 * Parses one kind of response, chosen by element: "song", "singalong", "rec", "user" or
	 * "openduet". The match is exact and case-sensitive, and any other value parses the document
	 * but builds no list. Items are found anywhere in the document rather than under numbered
	 * tabs. A null element throws NullPointerException at the first equals.
	 */
	public ResponseParser(String xmlResponse, String element, String num, int tab) 
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		 try {
	    	  
			 			DocumentBuilder db = dbf.newDocumentBuilder();
						InputSource is = new InputSource(new StringReader(xmlResponse));
						// If parse throws SAXException, no list is created and every getter
						// returns an empty list.
						Document doc = db.parse(is);
							
						if(element.equals("song")){			
	    	  
							songs = new ArrayList<SongItem>(); 
							// Takes every song element anywhere in the document, at any depth.
							NodeList songList = doc.getElementsByTagName("song");
						// SONGS
			
							for ( int j=0; j < songList.getLength(); j++)
							{	
								String id  = ((Element)songList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
								String title = ((Element)songList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
								String artist = ((Element)songList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
								String recorded = ((Element)songList.item(j)).getElementsByTagName("recorded").item(0).getChildNodes().item(0).getNodeValue();
								String image = ((Element)songList.item(j)).getElementsByTagName("image").item(0).getChildNodes().item(0).getNodeValue();
								String android = ((Element)songList.item(j)).getElementsByTagName("android_access").item(0).getChildNodes().item(0).getNodeValue();
								// yt is required here. Only the exact text "1" gives true; "0",
								// "true" or a space-padded "1" give false.
								String yt_song = ((Element)songList.item(j)).getElementsByTagName("yt").item(0).getChildNodes().item(0).getNodeValue();
								boolean yt;
								if(yt_song.equals("1")){
									yt = true;
								}
								else{
									yt = false;
								}
								String urlShare ="";
								
								String bestScore = "0";
								boolean scr = false;
								// bestScore stays "0" when scr_best is missing or empty. scr
								// becomes true only when both scr_best and scr have text. If
								// scr_best is present and scr is missing, bestScore holds the
								// score read, but scr stays false. The text of scr itself is not
								// kept.
								try{
									bestScore = ((Element)songList.item(j)).getElementsByTagName("scr_best").item(0).getChildNodes().item(0).getNodeValue();
									((Element)songList.item(j)).getElementsByTagName("scr").item(0).getChildNodes().item(0).getNodeValue();
									scr = true;
								}
								catch(Exception skip){
									
								}
								
								if(((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().getLength() >0){
									urlShare = ((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().item(0).getNodeValue();
								}
								
								// This eleven-argument form carries yt, scr and bestScore in
								// addition to the fields taken by the other song forms.
								songs.add(new SongItem(id,title,artist,Integer.parseInt(recorded),image,android,"",yt,urlShare, scr, bestScore));
	
								if(  j% 20  == 0)
								{	
									// Unlike the three-argument constructor, this one passes each
									// placeholder to markSaved before adding it to the list.
									switch(tab) 
									{
									case 1:
										 SongItem r = new SongItem("", "", "", 0, "", "", "","");
										 r.index = 1;
										 r.markSaved();
										 songs.add(r);
										 currentTab = "rate";
										 break;
									case 2:
										  r = new SongItem("", "", "", 0, "", "", "","");
										  r.markSaved();
										  r.index = 2;
										  songs.add(r);
										  currentTab = "kp";
										  break;
									case 3:
										 r = new SongItem("", "", "", 0, "", "", "","");
										 r.index = 3;
										 r.markSaved();
										 songs.add(r);
										 currentTab = "mc";
										 break;
									case 4:
										r= new SongItem("", "", "", 0, "", "", "","");
										r.index = 4;
										r.markSaved();
										songs.add(r);
										currentTab = "pu";
										 break;
										default:
										break;	
									}
								}
							}
						}
						else if(element.equals("singalong")){
							// Sing-along responses also use song elements. The element argument,
							// not the tag name, decides whether entries land in singAlongSongs or
							// in songs.
							singAlongSongs = new ArrayList<SongItem>();
							NodeList songList = doc.getElementsByTagName("song");
												
								for ( int j=0; j < songList.getLength(); j++)
								{	
									String id  = ((Element)songList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
									String title = ((Element)songList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
									String artist = ((Element)songList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
									String image = ((Element)songList.item(j)).getElementsByTagName("image").item(0).getChildNodes().item(0).getNodeValue();
									String recorded = ((Element)songList.item(j)).getElementsByTagName("recorded").item(0).getChildNodes().item(0).getNodeValue();
									String android = ((Element)songList.item(j)).getElementsByTagName("android_access").item(0).getChildNodes().item(0).getNodeValue();
									// quality is required here and becomes the seventh SongItem
									// argument, where the three-argument constructor passes an
									// empty string.
									String quality = ((Element)songList.item(j)).getElementsByTagName("quality").item(0).getChildNodes().item(0).getNodeValue();
									String urlShare ="";
									
									if(((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().getLength() >0){
										urlShare = ((Element)songList.item(j)).getElementsByTagName("url_share").item(0).getChildNodes().item(0).getNodeValue();
									}
									
									singAlongSongs.add(new SongItem(id,title,artist,Integer.parseInt(recorded),image,android,quality,urlShare));
									
									if(j% 20  == 0)
									{	
										switch(tab)
										{
										case 1:
											 SongItem r = new SongItem("", "", "", 0, "", "", "","");
											 r.index = 1;
											 r.markSaved();
											 singAlongSongs.add(r);
											 currentTab = "rate";
											 break;
										case 2:
											  r = new SongItem("", "", "", 0, "", "", "","");
											  r.index = 2;
											  r.markSaved();
											  singAlongSongs.add(r);
											  currentTab = "kp";
											  break;
										case 3:
											 r = new SongItem("", "", "", 0, "", "", "","");
											 r.index = 3;
											 r.markSaved();
											 singAlongSongs.add(r);
											 currentTab = "mc";
											 break;
										case 4:
											r= new SongItem("", "", "", 0, "", "", "","");
											r.index = 4;
											r.markSaved();
											singAlongSongs.add(r);
											currentTab = "pu";
											 break;
											default:
											break;	
										}
									}
									
									
									
								}
						}
						else if(element.equals("rec")){
							
							recordings = new ArrayList<SongItem>();
							// RECORDINGS
							
								NodeList recordingList = doc.getElementsByTagName("recording");					
								// Follows the same rules as the three-argument constructor:
								// required fields throw outside the try, while failures in the
								// duet and idsong reads are silent.
								for ( int j=0; j < recordingList.getLength(); j++)
								{
									String id  = ((Element)recordingList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
									String file = ((Element)recordingList.item(j)).getElementsByTagName("rec_file").item(0).getChildNodes().item(0).getNodeValue();
									String title = ((Element)recordingList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
									String artist = ((Element)recordingList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
									String user = ((Element)recordingList.item(j)).getElementsByTagName("user").item(0).getChildNodes().item(0).getNodeValue();
									String avatar = ((Element)recordingList.item(j)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
									
									String userGroup = "";
									if(!"rk".equalsIgnoreCase("tcms")) {
										userGroup = ((Element)recordingList.item(j)).getElementsByTagName("group").item(0).getChildNodes().item(0).getNodeValue();
									}else if("rk".equalsIgnoreCase("tcms")){
										if(((Element)recordingList.item(j)).getElementsByTagName("tcms").item(0).getChildNodes().getLength() >0) {
										userGroup = ((Element)recordingList.item(j)).getElementsByTagName("tcms").item(0).getChildNodes().item(0).getNodeValue();
										}
									}
									
									String votes = ((Element)recordingList.item(j)).getElementsByTagName("votes").item(0).getChildNodes().item(0).getNodeValue();
									String plays = ((Element)recordingList.item(j)).getElementsByTagName("plays").item(0).getChildNodes().item(0).getNodeValue();
									String num_comments  = ((Element)recordingList.item(j)).getElementsByTagName("num_comments").item(0).getChildNodes().item(0).getNodeValue();
									String image = ((Element)recordingList.item(j)).getElementsByTagName("rec_image").item(0).getChildNodes().item(0).getNodeValue();
									String rec_type  = ((Element)recordingList.item(j)).getElementsByTagName("rec_type").item(0).getChildNodes().item(0).getNodeValue();
									
									String partner = "";
									String partnerAvatar = "";
									String partnerGroup = "";
									String idsong = "";
									// As in the first constructor, partner is read only when it
									// has content, so an empty partner leaves partner as "".
									try{
								    	if(((Element)recordingList.item(j)).getElementsByTagName("is_duet").item(0).getChildNodes().item(0).getNodeValue().equals("1")){
											if(((Element)recordingList.item(j)).getElementsByTagName("partner").item(0).getChildNodes().getLength() >0){
												partner  = ((Element)recordingList.item(j)).getElementsByTagName("partner").item(0).getChildNodes().item(0).getNodeValue();
											}
											partnerAvatar  = ((Element)recordingList.item(j)).getElementsByTagName("partner_avatar").item(0).getChildNodes().item(0).getNodeValue();
											if(!"rk".equalsIgnoreCase("tcms")) {
												partnerGroup = ((Element)recordingList.item(j)).getElementsByTagName("partner_group").item(0).getChildNodes().item(0).getNodeValue();
											}else if("rk".equalsIgnoreCase("tcms")){
												if(((Element)recordingList.item(j)).getElementsByTagName("partner_tcms").item(0).getChildNodes().getLength() >0) {
													partnerGroup = ((Element)recordingList.item(j)).getElementsByTagName("partner_tcms").item(0).getChildNodes().item(0).getNodeValue();
												}
											}
								    	}
								        // As in the tabbed parser, a missing is_duet element also
								        // leaves idsong empty.
								        idsong = ((Element)recordingList.item(j)).getElementsByTagName("idsong").item(0).getChildNodes().item(0).getNodeValue();
								    }
								    catch(Exception skip)
								    {
								    }
									
									// The counter does not change per recording here; it is raised
									// once after the branch.
									recordings.add(new SongItem(file,id,title,artist,user, partner, Integer.parseInt(num_comments),Integer.parseInt(votes),Integer.parseInt(plays),avatar,partnerAvatar,image,rec_type,idsong,userGroup,partnerGroup));
									
									if(j% 20  == 0)
									{	
										switch(tab)
										{
										case 1:
											
											 SongItem r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
											 r.index = 1;
											 r.markSaved();
											 recordings.add(r);
											 currentTab = "rate";
											 break;
										case 2:
											
											  r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
											  r.markSaved();
											  r.index = 2;
											  recordings.add(r);
											  currentTab = "kp";
											  break;
										case 3:
											
											 r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
											 r.index = 3;
											 r.markSaved();
											 recordings.add(r);
											 currentTab = "mc";
											 break;
										case 4:
											
											 r = new SongItem("", "", "", "", "", "", 0, 0,0,"","","","","","","");
											 r.index = 4;
											 r.markSaved();
											 recordings.add(r);
											 currentTab = "pu";
											 break;
											default:
											break;	
										}
									}
									
								}
								
						}
						else if(element.equals("user")){
							
							// Searches the whole document for the user tag, so in this mode every
							// user element at any depth is treated as a user record.
							users = new ArrayList<Follower>();
							//USERS
							
							NodeList userList = doc.getElementsByTagName("user");
							
							for ( int j=0; j < userList.getLength(); j++)
							{	
								String id  = ((Element)userList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
								String name = ((Element)userList.item(j)).getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();
								String genre = "";
								
								if(((Element)userList.item(j)).getElementsByTagName("genre").item(0).getChildNodes().getLength() >0){
									genre = ((Element)userList.item(j)).getElementsByTagName("genre").item(0).getChildNodes().item(0).getNodeValue();
								}
									
								String city = "";
								if(((Element)userList.item(j)).getElementsByTagName("city").item(0).getChildNodes().getLength() >0){
									city = ((Element)userList.item(j)).getElementsByTagName("city").item(0).getChildNodes().item(0).getNodeValue();
								}
									
								String country = "";
								if(((Element)userList.item(j)).getElementsByTagName("country") != null){
									// country may be missing. The NullPointerException from the
									// absent node or its absent child is caught and printed,
									// leaving country as "".
									try{
										country = ((Element)userList.item(j)).getElementsByTagName("country").item(0).getChildNodes().item(0).getNodeValue();
									}
									catch(Exception e){
										e.printStackTrace();
									}
								}
								// This response uses num_fans, num_recordings and avatar, where
								// the tabbed response uses numfollowers, numrecordings and
								// profilepic. All three must have text.
								String followers = ((Element)userList.item(j)).getElementsByTagName("num_fans").item(0).getChildNodes().item(0).getNodeValue();
								String recordings = ((Element)userList.item(j)).getElementsByTagName("num_recordings").item(0).getChildNodes().item(0).getNodeValue();
								String profilepic = ((Element)userList.item(j)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
								
								users.add(new Follower(id,name,genre,city,country,followers,recordings,profilepic));
								
							}
						}
						else if(element.equals("openduet")){

							duets = new ArrayList<SongItem>();
					// DUETS
							NodeList duetList = doc.getElementsByTagName("duet");
							// As in the tabbed parser, yt is reset for each duet and stays false
							// when the yt element is missing or not numeric.
							boolean yt = false;
								for ( int j=0; j < duetList.getLength(); j++)
								{
									yt = false;
									String id  = ((Element)duetList.item(j)).getElementsByTagName("id").item(0).getChildNodes().item(0).getNodeValue();
									String title  = ((Element)duetList.item(j)).getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
									String artist = ((Element)duetList.item(j)).getElementsByTagName("artist").item(0).getChildNodes().item(0).getNodeValue();
									String user = ((Element)duetList.item(j)).getElementsByTagName("user").item(0).getChildNodes().item(0).getNodeValue();
									String duet_days_left = ((Element)duetList.item(j)).getElementsByTagName("duet_days_left").item(0).getChildNodes().item(0).getNodeValue();
									String duet_thumbnail = ((Element)duetList.item(j)).getElementsByTagName("duet_thumbnail").item(0).getChildNodes().item(0).getNodeValue();
									String duet_recorded_times = ((Element)duetList.item(j)).getElementsByTagName("duet_recorded_times").item(0).getChildNodes().item(0).getNodeValue();
									String song_id = ((Element)duetList.item(j)).getElementsByTagName("song_id").item(0).getChildNodes().item(0).getNodeValue();
									String duet_type = ((Element)duetList.item(j)).getElementsByTagName("duet_type").item(0).getChildNodes().item(0).getNodeValue();
									String user_group = ((Element)duetList.item(j)).getElementsByTagName("group").item(0).getChildNodes().item(0).getNodeValue();
									String avatar = ((Element)duetList.item(j)).getElementsByTagName("avatar").item(0).getChildNodes().item(0).getNodeValue();
									String file_name = ((Element)duetList.item(j)).getElementsByTagName("duet_file").item(0).getChildNodes().item(0).getNodeValue();
									try{
										int value = Integer.parseInt(((Element)duetList.item(j)).getElementsByTagName("yt").item(0).getChildNodes().item(0).getNodeValue());
										if(value == 1){
											yt = true;
										}
									}
									catch(Exception skip){
										
									}
									
									// duet_recorded_times is parsed to int here as well, so a
									// non-numeric value throws out of the constructor.
									duets.add(new SongItem(id,title,artist,user,duet_days_left,duet_thumbnail,Integer.parseInt(duet_recorded_times),song_id,duet_type, user_group, avatar, file_name, yt));
									
									if(  j% 20  == 0)
									{	
										// Here all four placeholder cases use the
										// thirteen-argument duet form with yt false, and each
										// placeholder is marked saved.
										switch(tab)
										{
										case 1:
											
											SongItem r = new SongItem("", "", "", "", "", "", 0, "","",  "", "", "", false);
											 r.index = 1;
											 r.markSaved();
											 duets.add(r);
											 currentTab = "rate";
											 break;
										case 2:
											
											  r = new SongItem("", "", "", "", "", "", 0, "", "", "", "", "", false);
											  r.markSaved();
											  r.index = 2;
											  duets.add(r);
											  currentTab = "kp";
											  break;
										case 3:
											
											 r = new SongItem("", "", "", "", "", "", 0, "", "", "", "", "", false);
											 r.index = 3;
											 r.markSaved();
											 duets.add(r);
											 currentTab = "mc";
											 break;
										case 4:
											
											r = new SongItem("", "", "", "", "", "", 0, "", "", "", "", "", false);
											r.index = 4;
											r.markSaved();
											duets.add(r);
											currentTab = "pu";
											 break;
											default:
											break;	
										}
									}
									
								}
						}

							// Runs once per construction for any element value, including unknown
							// ones, but only after a successful parse; a SAXException skips it.
							if("0".equals(num))
								AppConfig.recordingChannels++;
			
	     } catch (ParserConfigurationException e) {
	        // Checked failures can only come from building the parser or from parsing, before any
	        // list exists. They are printed, all lists stay null, and the getters return empty
	        // lists.
	        e.printStackTrace();
	     } 
	    catch (SAXException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	     
	}	

}
