/*
 * Parses one XML response twice: RecordingListParser builds the recordings list, then a DOM parse
 * that rejects DOCTYPE declarations reads five score and level values through textOf. If the DOM
 * parse fails, those values keep their defaults while the recordings from the first pass stay. The
 * getters expose the fields as stored.
 */
package com.telmenia.redkaraoke.singrecord.profile.recording;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingListParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class to store the user score information
 **/

public final class UserScoreInfo {

    ArrayList<SongItem> recordings = new ArrayList<>();
    /**
     * Defaults returned by the getters whenever the matching tag is absent or empty, or the XML
     * cannot be parsed.
     */
    String totalScoring = "0", monthlyScoring = "0", levelBadge = "", level = "0", levelName = "Rookie";

    public UserScoreInfo(String xml) {

        RecordingListParser parser = new RecordingListParser(xml, "none", 0);
        recordings.addAll(parser.getRecordings());

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // With this feature on, any document carrying a DOCTYPE is rejected, so entity
            // declarations are never expanded; parse then throws SAXException, which is swallowed,
            // and the defaults remain.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // the platform parser does not support this feature
        }
        ArrayList<SongItem> listSongs = new ArrayList<>();

        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource parserSource = new InputSource(new StringReader(xml));
            Document doc = documentBuilder.parse(parserSource);

            // Each value is the text of the first matching element; if the element is missing or
            // empty, the field keeps its default.
            totalScoring = textOf(doc, "total_scoring", totalScoring);
            monthlyScoring = textOf(doc, "monthly_scoring", monthlyScoring);
            levelBadge = textOf(doc, "usr_level_badge", levelBadge);
            level = textOf(doc, "usr_level", level);
            levelName = textOf(doc, "usr_level_name", levelName);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first element with that tag anywhere in the document and returns its first child
     * node's value: <usr_level>3</usr_level> gives "3", while <usr_level/> or an element whose
     * first child is another element gives the fallback.
     */
    private static String textOf(Document doc, String tag, String fallback) {
        Node node = doc.getElementsByTagName(tag).item(0);
        if (node == null || node.getFirstChild() == null || node.getFirstChild().getNodeValue() == null) {
            return fallback;
        }
        return node.getFirstChild().getNodeValue();
    }

    /**
     * Returns the field itself, so changes the caller makes alter this object's list.
     */
    public final ArrayList<SongItem> getRecordings() {
        return recordings;
    }

    public final String getTotalScoring() {
        return totalScoring;
    }

    public final String getMonthlyScoring() {
        return monthlyScoring;
    }

    public final String getLevelBadge() {
        return levelBadge;
    }

    public final String getLevel() {
        return level;
    }

    public final String getLevelName() {
        return levelName;
    }
}
