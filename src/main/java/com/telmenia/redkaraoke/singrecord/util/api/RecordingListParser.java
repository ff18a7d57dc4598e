/*
 * Walks every element of the XML in document order and turns each <song> or <recording> into a
 * SongItem. Field values come from text, which returns the first descendant with the given tag. A
 * promo placeholder is slipped in once the list reaches promoAfter items. Any parse or number
 * error stops the walk, and getRecordings then returns the items read up to that point.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

/**
 * Parses one page of a list: each <song> (fields as in TabListParser) or <recording> (fields as in
 * TabXmlParser) becomes a SongItem, in document order. When promo is one of the tab positions
 * ("rate", "kp", "mc", "pu") its placeholder is added after the first promoAfter items.
 */
public final class RecordingListParser {

	private List<SongItem> recordings = new ArrayList<SongItem>();

	public RecordingListParser(String xml, String promo, int promoAfter) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// DOCTYPE declarations are refused where the parser supports this feature. If it does
			// not, the exception is ignored and parsing goes ahead.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		// indexOf gives -1 for an unknown or null promo, so promoIndex becomes 0, meaning no
		// promo. "kp" gives index 1, so promoIndex is 2.
		int promoIndex = Arrays.asList("rate", "kp", "mc", "pu").indexOf(promo) + 1;
		try {
			// "*" returns all elements, nested ones included. Elements that are neither song nor
			// recording are skipped at the continue.
			NodeList nodes = dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				if (e.getTagName().equals("song")) {
					// A missing or empty "recorded" field makes parseInt throw, which ends the
					// walk. scr_best falls back to "0" when the tag is absent.
					recordings.add(new SongItem(text(e, "id"), text(e, "title"), text(e, "artist"), Integer.parseInt(text(e, "recorded")),
							text(e, "image"), text(e, "android_access"), text(e, "quality"), text(e, "yt").equals("1"), text(e, "url_share"),
							e.getElementsByTagName("scr").getLength() > 0, e.getElementsByTagName("scr_best").getLength() > 0 ? text(e, "scr_best") : "0"));
				} else if (e.getTagName().equals("recording")) {
					boolean duet = text(e, "is_duet").equals("1");
					ArrayList<GroupMember> members = new ArrayList<GroupMember>();
					NodeList memberNodes = e.getElementsByTagName("group_member");
					for (int x = 0; x < memberNodes.getLength(); x++) {
						Element m = (Element) memberNodes.item(x);
						// A member counts as VIP only when its group text is exactly "VIP".
						members.add(new GroupMember(text(m, "group_member_username"), text(m, "group_member_avatar"), text(m, "group_member_group").equals("VIP")));
					}
					// Partner fields are read only for duets and are "" otherwise. num_comments,
					// votes and plays must be integers, or the walk ends.
					recordings.add(new SongItem(text(e, "id"), text(e, "title"), text(e, "artist"), text(e, "user"),
							duet ? text(e, "partner") : "", Integer.parseInt(text(e, "num_comments")), Integer.parseInt(text(e, "votes")),
							Integer.parseInt(text(e, "plays")), text(e, "avatar"), duet ? text(e, "partner_avatar") : "", text(e, "rec_image"),
							text(e, "idsong"), text(e, "rec_file"), text(e, "social_url"), text(e, "social_title"), text(e, "social_description"),
							text(e, "social_image_src"), text(e, "social_video_src"), text(e, "social_caption"), text(e, "group"),
							duet ? text(e, "partner_group") : "", text(e, "rec_scoring"), text(e, "is_group").equals("1"), members));
				} else {
					continue;
				}
				// The check runs after each item is added. With promoAfter 3, the placeholder
				// becomes the fourth entry, and the size then passes 3, so it is added only once.
				// A promoAfter of 0 never matches.
				if (promoIndex > 0 && recordings.size() == promoAfter) {
					SongItem promoItem = new SongItem("", "", "", 0, "", "", "", "");
					promoItem.index = promoIndex;
					promoItem.markSaved();
					recordings.add(promoItem);
				}
			}
		} catch (Exception e) {
			// The error is only printed, and the recordings already parsed are kept.
			e.printStackTrace();
		}
	}

	// Text of the first element of that name, "" when it is missing or empty
	static String text(Element parent, String tag) {
		// getElementsByTagName searches all descendants, not just direct children, and
		// list.item(0) is the first one in document order.
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	public List<SongItem> getRecordings() {
		return recordings;
	}
}
