package com.telmenia.redkaraoke.singrecord.util.api;

import android.app.Activity;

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

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

//XML parser for tab to recording songs. Return a map of a key tab channel name, the value is 
//a list of all the recording songs for that tab channel.
public final class TabXmlParser {
	private Map<String, String> optionByTab;
	
	private Map<String, String> statusByTab;
	
	private Map<String, String> countByTab;
	
	private Map<String, List<SongItem>> recordingsByTab;
	
	private boolean alternate;
	
	private int placeholderCount = 0;
	
	//Parse the xml passed as parameter.
	//@param xml The xml to parse.
	//@param activity An activity used to pick the ad mode.
	public TabXmlParser(final String xml, final Activity activity) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		//Refuse DOCTYPE declarations where the parser supports it.
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder dBuilder;
		recordingsByTab = new LinkedHashMap<String, List<SongItem>>();
		optionByTab = new LinkedHashMap<String, String>();
		statusByTab = new LinkedHashMap<String, String>();
		countByTab = new LinkedHashMap<String, String>();
		
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
			
			NodeList nList = doc.getElementsByTagName("tab");
			
			// Each tab flips alternate, so tab counts run 10, 1, 10, 1 in document order.
			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);
				
				// Throws on a missing or empty name or option element, which the outer catch
				// swallows and stops parsing the rest of the tabs.
				String channelName = ((Element) nNode).getElementsByTagName("name")
						.item(0).getChildNodes().item(0).getNodeValue();
				String channelOption = ((Element) nNode).getElementsByTagName("option")
						.item(0).getChildNodes().item(0).getNodeValue();
				String channelStatus = "none";
				optionByTab.put(channelName, channelOption);
				
				//Number of recordings to display in the tab, alternating between 10 and 1.
				if (alternate) countByTab.put(channelName, "1");
				else countByTab.put(channelName, "10");
				alternate = !alternate;
				
				//Get the all recording song items.
				NodeList recordingsList = ((Element) nNode).getElementsByTagName("recordings")
						.item(0).getChildNodes();
				int tabRecordingCount = 0;
				boolean hasRecords = false;
				
				// tabRecordingCount counts element children only, so the placeholder position
				// matches the recording number, not the node index.
				for (int i = 0; i < recordingsList.getLength(); i++) {
					Node item = recordingsList.item(i);
					//Skip text nodes.
					if (!item.getClass().toString().equals("class org.apache.harmony.xml.dom.TextImpl")) {
						hasRecords = true;
						tabRecordingCount++;
						String idrecord = ((Element) item).getElementsByTagName("id")
								.item(0).getChildNodes().item(0).getNodeValue();
						String song = ((Element) item).getElementsByTagName("title")
								.item(0).getChildNodes().item(0).getNodeValue();
						String artist = ((Element) item).getElementsByTagName("artist")
								.item(0).getChildNodes().item(0).getNodeValue();
						String user = ((Element) item).getElementsByTagName("user")
								.item(0).getChildNodes().item(0).getNodeValue();
						String avatar = ((Element) item).getElementsByTagName("avatar")
								.item(0).getChildNodes().item(0).getNodeValue();
						String group = "";
						//Read the group tag, or the tcms tag when the key is tcms.
						if (!"rk".equalsIgnoreCase("tcms")) {
							group = ((Element) item).getElementsByTagName("group")
									.item(0).getChildNodes().item(0).getNodeValue();
						} else if ("rk".equalsIgnoreCase("tcms") &&
								((Element) item).getElementsByTagName("tcms")
								.item(0).getChildNodes().getLength() > 0) {
									group = ((Element) item).getElementsByTagName("tcms")
									.item(0).getChildNodes().item(0).getNodeValue();
						}
						String votes = ((Element) item).getElementsByTagName("votes")
								.item(0).getChildNodes().item(0).getNodeValue();
						String plays = ((Element) item).getElementsByTagName("plays")
								.item(0).getChildNodes().item(0).getNodeValue();
						String comments = ((Element) item).getElementsByTagName("num_comments")
								.item(0).getChildNodes().item(0).getNodeValue();
						String randomImage = ((Element) item).getElementsByTagName("rec_image")
								.item(0).getChildNodes().item(0).getNodeValue();
						String colabUser = "";
						String colabAvatar = "";
						String idsong = ((Element) item).getElementsByTagName("idsong")
								.item(0).getChildNodes().item(0).getNodeValue();
						String recFile = ((Element) item).getElementsByTagName("rec_file")
								.item(0).getChildNodes().item(0).getNodeValue();
						String recScoring = ((Element) item).getElementsByTagName("rec_scoring")
								.item(0).getChildNodes().item(0).getNodeValue();;
						// Missing is_group throws out of the whole tab loop; only the value "1"
						// marks the item.
						boolean isVipHipster = ((Element) item).getElementsByTagName("is_group")
								.item(0).getChildNodes().item(0).getNodeValue().equals("1") ? true : false;
						String colabGroup = "";
									
						// Partner data is optional; a failure leaves any fields not yet read empty
						// but keeps the item.
						try {
							if (((Element) item).getElementsByTagName("is_duet").item(0).getChildNodes().item(0).getNodeValue().equals("1")){
								colabUser = ((Element) item).getElementsByTagName("partner")
										.item(0).getChildNodes().item(0).getNodeValue();
								colabAvatar = ((Element) item).getElementsByTagName("partner_avatar")
										.item(0).getChildNodes().item(0).getNodeValue();
								if (!"rk".equalsIgnoreCase("tcms")) {
									colabGroup = ((Element) item).getElementsByTagName("partner_group")
											.item(0).getChildNodes().item(0).getNodeValue();
								} else if ("rk".equalsIgnoreCase("tcms") &&
										((Element) item).getElementsByTagName("partner_tcms")
										.item(0).getChildNodes().getLength() > 0) {
											colabGroup = ((Element) item).getElementsByTagName("partner_tcms")
											.item(0).getChildNodes().item(0).getNodeValue();
								}
							}
						} catch (Exception e) {
						}
						
						//rec_type is read but not used.
						((Element) item).getElementsByTagName("rec_type")
								.item(0).getChildNodes().item(0).getNodeValue();
						
						String osUrl = "";
						String osTitle = "";
						String osDescription = "";
						String osImageSrc = "";
						String osVideoSrc = "";
						String osCaption = "";
									
						//Social media info may be missing.
						try {
							osUrl = ((Element) item).getElementsByTagName("social_url")
									.item(0).getChildNodes().item(0).getNodeValue();
							osTitle = ((Element) item).getElementsByTagName("social_title")
									.item(0).getChildNodes().item(0).getNodeValue();
							osDescription = ((Element) item).getElementsByTagName("social_description")
									.item(0).getChildNodes().item(0).getNodeValue();
							osImageSrc = ((Element) item).getElementsByTagName("social_image_src")
									.item(0).getChildNodes().item(0).getNodeValue();
							osVideoSrc = ((Element) item).getElementsByTagName("social_video_src")
									.item(0).getChildNodes().item(0).getNodeValue();
							osCaption = ((Element) item).getElementsByTagName("social_caption")
									.item(0).getChildNodes().item(0).getNodeValue();
						} catch (Exception e) {
						}
									
						ArrayList<GroupMember> membersList = new ArrayList<GroupMember>();
									
						//Group members info may be missing.
						try {
							Element groupMemberElements = (Element) ((Element) item).getElementsByTagName("group_members").item(0);
									
							// A missing group_members element makes this throw, leaving
							// membersList empty; a bad member stops the loop, keeping the members
							// added so far.
							NodeList groupMemberNodes = groupMemberElements.getElementsByTagName("group_member");
									
							for (int x = 0; x < groupMemberNodes.getLength(); x++) {
								String memberUsername = ((Element) groupMemberNodes.item(x)).getElementsByTagName("group_member_username")
										.item(0).getChildNodes().item(0).getNodeValue();
								String memberAvatar = ((Element) groupMemberNodes.item(x)).getElementsByTagName("group_member_avatar")
										.item(0).getChildNodes().item(0).getNodeValue();
								boolean memberVip = ((Element) groupMemberNodes.item(x)).getElementsByTagName("group_member_group")
										.item(0).getChildNodes().item(0).getNodeValue().equals("VIP") ? true : false;
									
								membersList.add(new GroupMember(memberUsername, memberAvatar, memberVip));
							}
						} catch (Exception e) {
						}
						
						// Throws when comments, votes or plays are not integers, which ends
						// parsing of this and all later tabs.
						SongItem songItem = new SongItem(idrecord, song, artist, user, 
								colabUser, Integer.parseInt(comments), Integer.parseInt(votes), 
								Integer.parseInt(plays), avatar, colabAvatar, randomImage, idsong, 
								recFile, osUrl, osTitle, osDescription, osImageSrc, osVideoSrc,
								osCaption, group, colabGroup, recScoring, isVipHipster, membersList);
						// A linked map keeps tabs in document order for callers iterating the
						// result.
						List<SongItem> tabSongList = recordingsByTab.get(channelName);
						
						if (tabSongList == null) {
							tabSongList = new ArrayList<SongItem>();
						}
						
						tabSongList.add(songItem);
						
						//After the tab's display count is reached, add a special item depending on the ad mode.
						int recordingPosition = Integer.parseInt(countByTab.get(channelName));
						
						if (tabRecordingCount == recordingPosition) {
							// Mode 0 adds nothing and leaves the status "none"; modes 1 to 4 add
							// one empty item whose index is the mode.
							switch (ActivityUtils.pickAdMode(activity)) {
							case 0:
								break;
							
							case 1:
								SongItem emptySongItem = new SongItem(
										"", "","", "", "", "", "",
										"", "", "", "", "", "",
										"", "", "", "", "", "",
										"");
								
								emptySongItem.index = 1;
								placeholderCount++;
								// Placeholders are marked saved, so countVipRecordings counts them
								// along with any saved recordings.
								emptySongItem.markSaved();
								tabSongList.add(emptySongItem);
								
								channelStatus = "rate";
								break;
							
							case 2:
								emptySongItem = new SongItem(
										"", "","", "", "", "", "",
										"", "", "", "", "", "",
										"", "", "", "", "", "",
										"");
								
								emptySongItem.index = 2;
								placeholderCount++;
								emptySongItem.markSaved();
								tabSongList.add(emptySongItem);
								
								channelStatus = "kp";
								break;
								
							case 3:
								emptySongItem = new SongItem(
										"", "","", "", "", "", "",
										"", "", "", "", "", "",
										"", "", "", "", "", "",
										"");
								
								emptySongItem.index = 3;
								placeholderCount++;
								emptySongItem.markSaved();
								tabSongList.add(emptySongItem);
								
								channelStatus = "mc";
								break;
							
							case 4:
								emptySongItem = new SongItem(
										"", "","", "", "", "", "",
										"", "", "", "", "", "",
										"", "", "", "", "", "",
										"");
								
								emptySongItem.index = 4;
								placeholderCount++;
								emptySongItem.markSaved();
								tabSongList.add(emptySongItem);
								
								channelStatus = "pu";
								break;
							}
						}
						
						recordingsByTab.put(channelName, tabSongList);
					}
				}
				
				// Every parsed tab gets an entry, possibly an empty list, so callers can look it
				// up by name.
				if (!hasRecords) {
					recordingsByTab.put(channelName, new ArrayList<SongItem>());
				}
				statusByTab.put(channelName, channelStatus);
				
				// The global counter grows by one for each fully parsed tab, on every parser
				// created, and is never reset here.
				AppConfig.recordingChannels++;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	//Return a map of key tab name, value is a list with the recording songs that exist in the tab.
	//@return A map with tab and recording songs list.
	public final Map<String, List<SongItem>> getRecordingsByTab() {
		return recordingsByTab;
	}
	
	//Return the layout option for tab name param.
	//@param tabName The tab name.
	//@return Layout option.
	public final String getOptionByTab(final String tabName) {
		return optionByTab.get(tabName);
	}
	
	//Return the status (none, rate, kp, mc or pu) for the given tab name.
	//@param tabName The tab name.
	//@return The status.
	public final String getStatusByTab(final String tabName) {
		return statusByTab.get(tabName);
	}
	
	//Return the number of recordings to be display in a tab.
	//@param tabName The tab name.
	//@return Number of recordings.
	public final int getCountByTab(final String tabName) {
		// A missing tab name or unparsable value gives 0.
		int count = 0;
		try {
			count = Integer.parseInt(countByTab.get(tabName));
		} catch (Exception e) {
		}
		return count;
	}
	
	//Return the number of saved recording songs in a given list.
	//@param songs The list with song items.
	//@return Number of saved recordings.
	public final static int countVipRecordings(final List<SongItem> songs) {
		int result = 0;
		for (final SongItem item : songs) {
			if (item.isSaved()) result = result + 1;
		}
		return result;
	}
}
