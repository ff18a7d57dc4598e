/*
 * Builds a duet record from an XML response by parsing it with DOM and copying the text of named
 * elements under the first duet element into public fields. Most fields are read without checking
 * for a missing or empty element, so such a tag throws a NullPointerException; the outer catch
 * only logs it, leaving that field and every field read after it at defaults. The invited and
 * joined member lists are filled in their own try blocks, so a failure there loses only the rest
 * of that list. The no-argument constructor gives an empty record, and hasJoinedMember searches
 * the joined list.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

public final class DuetInfo3 {
    public String id;
    public String title;
    public String avatar;
    public String user;
    public String userId;
    public String genre;
    public boolean vip;
    public int plays;
    public String duetDaysLeft;
    public String duetComment;
    public int comments;
    public int duetType;
    public boolean processing;
    public String duetDate;
    public String songId;
    public String userCountry;
    private String country;
    public String city;
    public String songTitleAlt;
    public String songArtistAlt;
    public String duetStatusAlt;
    public String duetUserAlt;
    public String duetExtraAlt;
    public String duetNoteAlt;
    public String duetImage;
    public String duetFile;
    public String artist;
    public String artImage;
    public boolean isGroup;
    /**
     * Both member lists are created in both constructors before any parsing, so they are never
     * null even when parsing fails.
     */
    public ArrayList<GroupMember> invitedMembers;
    public ArrayList<GroupMember> joinedMembers;
    public String usersInvited;
    public String usersJoined;
    public DuetInfo3(String xml) {
        // Created before the parse so that a failure anywhere below still leaves empty lists
        // instead of null.
        this.invitedMembers = new ArrayList<>();
        this.joinedMembers = new ArrayList<>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Reject DOCTYPE declarations so external entities are never resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Fallback when the parser rejects the feature: entity references are then left
            // unexpanded instead of being replaced by their content.
            dbf.setExpandEntityReferences(false);
        }
        Element root;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // The XML arrives as a Java String, so it is read through a character stream with no
            // byte decoding step.
            is.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(is);
            // Only the first duet element is used; if none exists, item(0) is null and the id read
            // below throws, so no field is filled at all.
            NodeList arr = doc.getElementsByTagName("duet");

            // Id
            root = (Element) arr.item(0);
            Element tmpNode = (Element) root.getElementsByTagName("id").item(0);
            // The id is read first and unguarded, so an empty id element throws here and aborts
            // every later field.
            this.id = tmpNode.getChildNodes().item(0).getNodeValue();

            // Title
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("title").item(0);
            // Title, artist and duet_comment are the only fields whose empty element is tolerated;
            // an empty title simply leaves the field null.
            if (tmpNode.getChildNodes().getLength() > 0){
                this.title = tmpNode.getChildNodes().item(0).getNodeValue();
            }

            // Artist
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("artist").item(0);
            if (tmpNode.getChildNodes().getLength() > 0){
                this.artist = tmpNode.getChildNodes().item(0).getNodeValue();
            }

            // Art image
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("art_image").item(0);
            this.artImage = tmpNode.getChildNodes().item(0).getNodeValue();

            // User
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("user").item(0);
            this.user = tmpNode.getChildNodes().item(0).getNodeValue();

            // UserId
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("userid").item(0);
            this.userId = tmpNode.getChildNodes().item(0).getNodeValue();

            // VIP flag
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("group").item(0);
            // Compared ignoring case, so "VIP", "vip" or "Vip" all set vip to true and any other
            // text sets it false.
            this.vip = tmpNode.getChildNodes().item(0).getNodeValue().equalsIgnoreCase("VIP");

            // Comments
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("comments").item(0);
            // Non-numeric text makes parseInt throw NumberFormatException; the outer catch logs it
            // and, for example, country, avatar and plays then stay null, null and 0.
            this.comments = Integer.parseInt(tmpNode.getChildNodes().item(0).getNodeValue());

            // Country
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("country").item(0);
            // Stored in the private field; the object exposes no accessor for it.
            this.country = tmpNode.getChildNodes().item(0).getNodeValue();

            // Avatar
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("avatar").item(0);
            this.avatar = tmpNode.getChildNodes().item(0).getNodeValue();

            // Plays
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("plays").item(0);
            // Same parseInt rule as comments: any non-numeric text stops parsing here.
            this.plays = Integer.parseInt(tmpNode.getChildNodes().item(0).getNodeValue());

            // Days left
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_days_left").item(0);
            // Kept as text rather than parsed as a number, so an unusual value here does not abort
            // parsing.
            this.duetDaysLeft = tmpNode.getChildNodes().item(0).getNodeValue();

            // Comment
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_comment").item(0);
            // Checks for a first child directly instead of the child count; an empty duet_comment
            // leaves the field null.
            if (tmpNode.getChildNodes().item(0) != null){
                this.duetComment = tmpNode.getChildNodes().item(0).getNodeValue();
            }

            // Duet type
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_type").item(0);
            // Parsed as an integer; non-numeric text aborts the remaining fields, including both
            // member lists.
            this.duetType = Integer.parseInt(tmpNode.getChildNodes().item(0).getNodeValue());

            // Duet date
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_date").item(0);
            this.duetDate = tmpNode.getChildNodes().item(0).getNodeValue();

            // SongId
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("song_id").item(0);
            this.songId = tmpNode.getChildNodes().item(0).getNodeValue();

            // Genre
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("genre").item(0);
            this.genre = tmpNode.getChildNodes().item(0).getNodeValue();

            // City
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("city").item(0);
            this.city = tmpNode.getChildNodes().item(0).getNodeValue();

            // User Country
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("usercountry").item(0);
            this.userCountry = tmpNode.getChildNodes().item(0).getNodeValue();

            // Duet File
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_file").item(0);
            this.duetFile = tmpNode.getChildNodes().item(0).getNodeValue();

            // Duet Image
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("duet_image").item(0);
            this.duetImage = tmpNode.getChildNodes().item(0).getNodeValue();

            // Users invited
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("users_invited").item(0);
            // The raw text of users_invited and users_joined is kept as is; the structured member
            // lists are parsed separately below from other elements.
            this.usersInvited = tmpNode.getChildNodes().item(0).getNodeValue();

            // Users joined
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("users_joined").item(0);
            this.usersJoined = tmpNode.getChildNodes().item(0).getNodeValue();

            // Processing flag
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("processing").item(0);
            // True only for the exact text "1"; for example "0", "true" or " 1" all give false.
            this.processing = tmpNode.getChildNodes().item(0).getNodeValue().equals("1");

            // is this a group duet?
            root = (Element) arr.item(0);
            tmpNode = (Element) root.getElementsByTagName("isgroup").item(0);
            // Same exact match on "1" as the processing flag.
            this.isGroup = tmpNode.getChildNodes().item(0).getNodeValue().equals("1");

            // invited members
            try {
                // Reads group_member entries under group_members_no_joined; if the container is
                // missing, the resulting exception is caught just below, so the fields above are
                // kept and the list stays empty.
                root = (Element) arr.item(0);
                Element parent = (Element) root.getElementsByTagName("group_members_no_joined").item(0);
                // getElementsByTagName searches all descendants, not only direct children, so
                // nested group_member elements are collected too.
                NodeList children = parent.getElementsByTagName("group_member");
                for(int i = 0; i < children.getLength(); i++){
                    Element root2 = (Element) children.item(i);
                    Element tmpNode2 = (Element) root2.getElementsByTagName("group_member_username").item(0);
                    String user = tmpNode2.getChildNodes().item(0).getNodeValue();
                    tmpNode2 = (Element) root2.getElementsByTagName("group_member_avatar").item(0);
                    String avatar = tmpNode2.getChildNodes().item(0).getNodeValue();
                    tmpNode2 = (Element) root2.getElementsByTagName("group_member_group").item(0);
                    // Unlike the duet-level vip flag, this check is case-sensitive, so only the
                    // exact text "VIP" counts.
                    boolean vip = tmpNode2.getChildNodes().item(0).getNodeValue().equals("VIP");
                    GroupMember member = new GroupMember(user, avatar, vip);
                    // Members are added one by one, so a failure partway through keeps the members
                    // already added and drops the rest.
                    this.invitedMembers.add(member);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
            // joined members
            try {
                root = (Element) arr.item(0);
                // Same parsing as the invited list, but under group_members_joined and into
                // joinedMembers.
                Element parent = (Element) root.getElementsByTagName("group_members_joined").item(0);
                NodeList children = parent.getElementsByTagName("group_member");
                for(int i = 0; i < children.getLength(); i++){
                    Element root2 = (Element) children.item(i);
                    Element tmpNode2 = (Element) root2.getElementsByTagName("group_member_username").item(0);
                    String user = tmpNode2.getChildNodes().item(0).getNodeValue();
                    tmpNode2 = (Element) root2.getElementsByTagName("group_member_avatar").item(0);
                    String avatar = tmpNode2.getChildNodes().item(0).getNodeValue();
                    tmpNode2 = (Element) root2.getElementsByTagName("group_member_group").item(0);
                    boolean vip = tmpNode2.getChildNodes().item(0).getNodeValue().equals("VIP");
                    GroupMember member = new GroupMember(user, avatar, vip);
                    this.joinedMembers.add(member);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * All fields keep Java defaults except the two member lists, which are created empty.
     */
    public DuetInfo3() {
        this.invitedMembers = new ArrayList<>();
        this.joinedMembers = new ArrayList<>();
    }
    /**
     * Returns true at the first joined member for which member.equals(user) holds, and false when
     * the joined list is empty or nothing matches.
     */
    public final boolean hasJoinedMember(String user){
        boolean result = false;
        for (GroupMember member : joinedMembers){
            if (member.equals(user)){
                result = true;
                break;
            }
        }
        return result;
    }
}
