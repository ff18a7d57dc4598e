/*
 * Converts a search response XML string into SongItem objects, one per recording element found
 * under the first results element of the first search element. The constructor reads each
 * recording's fields and fills in duet partner data and group members when they are present. It
 * then adds the item to the list that getRecordings returns. Most fields are required: a missing
 * or empty one throws, which ends parsing and keeps the recordings read so far. The text of each
 * field comes from the first matching descendant.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

public final class SearchXmlParser {

    /**
     * Never null: it is assigned before parsing and only appended to.
     */
    private List<SongItem>   recordings;

    public SearchXmlParser(final String xml) {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();

        recordings = new ArrayList<SongItem>();

        try {
            // reject DOCTYPE declarations so external entities are never resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }

        // Every exception thrown in this block is caught below, and the loop stops. The three
        // checked kinds print a stack trace, and anything else is ignored.
        try {
            final InputSource is = new InputSource(new StringReader(xml));

            final Document document = dbf.newDocumentBuilder().parse(is);

            final NodeList searchNodeList = document
                    .getElementsByTagName("search");

            // If there is no search or results element, item(0) is null and this call throws
            // NullPointerException, leaving the list empty.
            final NodeList resultsSet = ((Element) searchNodeList.item(0))
                    .getElementsByTagName("results");

            final NodeList recordingsnodeList = ((Element) resultsSet.item(0))
                    .getElementsByTagName("recording");

            for (int i = 0; i < recordingsnodeList.getLength(); i++) {
                final String id = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("id").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String title = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("title").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String artist = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("artist").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String user = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("user").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String avatar = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("avatar").item(0).getChildNodes()
                        .item(0).getNodeValue();

                // the connection type is fixed to "rk"
                String group = "";
                // Both sides are literals that differ, so this test is true and group is always
                // read from the group element; the tcms branch below cannot run.
                if (!"rk".equalsIgnoreCase("tcms")) {
                    group = ((Element) recordingsnodeList.item(i))
                            .getElementsByTagName("group").item(0)
                            .getChildNodes().item(0).getNodeValue();
                } else if ("rk".equalsIgnoreCase("tcms") && ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("tcms").item(0).getChildNodes().getLength() > 0) {
                    group = ((Element) recordingsnodeList.item(i))
                            .getElementsByTagName("tcms").item(0)
                            .getChildNodes().item(0).getNodeValue();
                }

                final String rate = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("average").item(0)
                        .getChildNodes().item(0).getNodeValue();
                final String votes = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("votes").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String plays = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("plays").item(0).getChildNodes()
                        .item(0).getNodeValue();
                // numComs, votes and plays stay strings here and are converted with
                // Integer.parseInt when the SongItem is built. A value such as "1.5" throws
                // NumberFormatException, which the outer catch absorbs, ending the loop with
                // earlier recordings kept.
                final String numComs = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("num_comments").item(0)
                        .getChildNodes().item(0).getNodeValue();
                final String recImage = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("rec_image").item(0)
                        .getChildNodes().item(0).getNodeValue();
                final String recScoring = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("rec_scoring").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String duetPartner = "", duetPartnerAvatar = "", duetPartnerGroup = "";
                String recFile = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("rec_file").item(0)
                        .getChildNodes().item(0).getNodeValue();
                String recordingType = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("rec_type").item(0)
                        .getChildNodes().item(0).getNodeValue();

                // isGroup is true only when is_group's text is exactly "1"; the element itself is
                // required.
                boolean isGroup = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("is_group").item(0)
                        .getChildNodes().item(0).getNodeValue().equals("1");

                String idSong = "";

                // Duet data is optional: when is_duet's text is not "1", partner fields stay empty
                // strings and rec_type is kept.
                try {
                    if (((Element) recordingsnodeList.item(i))
                            .getElementsByTagName("is_duet").item(0)
                            .getChildNodes().item(0).getNodeValue()
                            .equals("1")) {
                        duetPartner = ((Element) recordingsnodeList.item(i))
                                .getElementsByTagName("partner").item(0)
                                .getChildNodes().item(0).getNodeValue();
                        duetPartnerAvatar = ((Element) recordingsnodeList
                                .item(i)).getElementsByTagName("partner_avatar")
                                .item(0).getChildNodes().item(0).getNodeValue();

                        // This is the same constant test as for group, so partner_group is the
                        // element read.
                        if (!"rk".equalsIgnoreCase("tcms")) {
                            duetPartnerGroup = ((Element) recordingsnodeList
                                    .item(i)).getElementsByTagName("partner_group")
                                    .item(0).getChildNodes().item(0).getNodeValue();
                        } else if ("rk".equalsIgnoreCase("tcms") && ((Element) recordingsnodeList.item(i))
                                .getElementsByTagName("partner_tcms").item(0).getChildNodes().getLength() > 0) {
                            duetPartnerGroup = ((Element) recordingsnodeList
                                    .item(i)).getElementsByTagName("partner_tcms")
                                    .item(0).getChildNodes().item(0).getNodeValue();
                        }

                        // rec_type from the XML is overridden only after both partner fields and
                        // the partner group have been read without error.
                        recordingType = "duet";
                    }
                    // idSong is read after the duet block inside the same try. Any failure while
                    // reading duet data, or a missing idsong, leaves idSong as the empty string,
                    // and the recording is still added.
                    idSong = ((Element) recordingsnodeList.item(i))
                            .getElementsByTagName("idsong").item(0)
                            .getChildNodes().item(0).getNodeValue();

                } catch (Exception e) {
                }

                // app_source is required and is read outside the optional blocks, so a recording
                // without it stops parsing.
                final String appSource = ((Element) recordingsnodeList.item(i))
                        .getElementsByTagName("app_source").item(0)
                        .getChildNodes().item(0).getNodeValue();

                // Group members are optional, so this list may stay empty.
                ArrayList<GroupMember> groupPartners = new ArrayList<GroupMember>();
                
                try {

                    // Looks for group_member elements only inside the first group_members element.
                    // If that element is missing, item(0) is null and the resulting exception is
                    // swallowed.
                    NodeList groupPartnersList = ((Element)((Element) recordingsnodeList.item(i))
                            .getElementsByTagName("group_members").item(0))
                            .getElementsByTagName("group_member");
                    
                    // A failure on one member ends this loop but keeps the members already added.
                    for(int idx=0; idx<groupPartnersList.getLength();idx++){
                        String gMemberUsername = ((Element) groupPartnersList.item(idx))
                                .getElementsByTagName("group_member_username").item(0)
                                .getChildNodes().item(0).getNodeValue();
                        String gMemberAvatar = ((Element) groupPartnersList.item(idx))
                                .getElementsByTagName("group_member_avatar").item(0)
                                .getChildNodes().item(0).getNodeValue();
                        // gMemberGroupVip is true only for the exact, case-sensitive text VIP.
                        boolean gMemberGroupVip = ((Element) groupPartnersList.item(idx))
                                .getElementsByTagName("group_member_group").item(0)
                                .getChildNodes().item(0).getNodeValue().equals("VIP");

                        groupPartners.add(new GroupMember(gMemberUsername, gMemberAvatar, gMemberGroupVip));
                    }
                } catch (Exception e) {
                    // group members are optional
                }

                // Create SongItem object and add it to the list
                recordings
                        .add(new SongItem(recFile, id, title, artist, user,
                                duetPartner, Integer.parseInt(numComs),
                                Integer.parseInt(votes), Integer.parseInt(plays), avatar,
                                duetPartnerAvatar, recImage, recordingType, idSong,
                                group, duetPartnerGroup, appSource, recScoring, isGroup,
                                groupPartners));
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // malformed recording data stops parsing silently
        }
    }

    /**
     * Returns the same list instance the constructor filled, not a copy.
     */
    public final List<SongItem> getRecordings() {
        return recordings;
    }
}
