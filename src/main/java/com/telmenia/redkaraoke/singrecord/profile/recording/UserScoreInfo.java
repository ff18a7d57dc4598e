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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class to store the user score information
 **/

public final class UserScoreInfo {

    ArrayList<SongItem> recordings = new ArrayList<>();
    /**
     * These defaults stay in place for any field the XML fails to provide, or when parsing fails
     * partway through.
     */
    String totalScoring = "0", monthlyScoring = "0", levelBadge = "", level = "0", levelName = "Rookie";

    public UserScoreInfo(String xml) {

        // Recordings come from the shared list parser; the score fields are read below in a
        // second, separate DOM parse of the same XML.
        RecordingListParser parser = new RecordingListParser(xml, "none", 0);
        recordings.addAll(parser.getRecordings());

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Rejecting DOCTYPE declarations blocks entity expansion in the server response;
            // parsers without this feature keep their default behaviour.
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
            // empty, the chained calls throw NullPointerException, which is not caught here.
            totalScoring = doc.getElementsByTagName("total_scoring").item(0).
                    getChildNodes().item(0).getNodeValue();
            monthlyScoring = doc.getElementsByTagName("monthly_scoring").item(0).
                    getChildNodes().item(0).getNodeValue();
            levelBadge = doc.getElementsByTagName("usr_level_badge").item(0).
                    getChildNodes().item(0).getNodeValue();
            level = doc.getElementsByTagName("usr_level").item(0).
                    getChildNodes().item(0).getNodeValue();
            levelName = doc.getElementsByTagName("usr_level_name").item(0).
                    getChildNodes().item(0).getNodeValue();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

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
