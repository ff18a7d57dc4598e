package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.telmenia.redkaraoke.singrecord.profile.comments.Comment;

/**
 * Parses the comments of a profile: each <comment> (commentid, recid, user, avatar, text, date and,
 * for a comment on a recording, its title, artist, num_comments, votes, plays, rec_image and site)
 * becomes a Comment, in document order.
 */
public final class CommentListParser {

	private List<Comment> comments = new ArrayList<Comment>();

	public CommentListParser(String xml) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Refusing DOCTYPE blocks external entities; a parser without this feature throws,
			// which is ignored, and parsing goes on without it.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		try {
			// Matches <comment> at any depth, nested ones included, in document order.
			NodeList nodes = dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getElementsByTagName("comment");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				// A missing child gives "", and a nested element with the same name is found
				// first.
				comments.add(new Comment(RecordingListParser.text(e, "commentid"), RecordingListParser.text(e, "recid"),
						RecordingListParser.text(e, "user"), RecordingListParser.text(e, "avatar"), RecordingListParser.text(e, "text"),
						RecordingListParser.text(e, "date"), RecordingListParser.text(e, "title"), RecordingListParser.text(e, "artist"),
						RecordingListParser.text(e, "num_comments"), RecordingListParser.text(e, "votes"), RecordingListParser.text(e, "plays"),
						RecordingListParser.text(e, "rec_image"), RecordingListParser.text(e, "site")));
			}
		} catch (Exception e) {
			// Any error ends the loop: comments parsed before it stay, later ones are lost, and
			// nothing is thrown to the caller.
			e.printStackTrace();
		}
	}

	/**
	 * The parser's own list; changes made by a caller show here.
	 */
	public List<Comment> getResults() {
		return comments;
	}
}
