/*
 * Converts contacts from three sources into uniform name and id pairs: Facebook graph users,
 * Microsoft Graph contacts, and an XML contact feed. fromList picks the conversion from the
 * runtime type of the first element. fromXml walks the XML with a pull parser and pairs each email
 * value with the most recently seen given name. The id is the user id for graph users and an email
 * address for the other two sources.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.util.Xml;

import com.facebook.model.GraphUser;
import com.microsoft.graph.extensions.Contact;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ContactItem {
    private String name;
    private String id;

    private ContactItem(GraphUser graphUser) {
        name = graphUser.getName();
        id = graphUser.getId();
    }

    /**
     * Takes the first email address as the id, so a contact with no addresses keeps a null id.
     */
    private ContactItem(Contact item) {
        name = item.displayName;
        if(item.emailAddresses.size() > 0) id = item.emailAddresses.get(0).address;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ContactItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    private static ArrayList<ContactItem> fromGraphUsers(List<GraphUser> graphUsers) {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        for (GraphUser user : graphUsers) {
            ContactItem item = new ContactItem(user);
            list.add(item);
        }
        return list;
    }

    /**
     * Any parse or read error is printed, and the contacts collected so far are returned, so
     * malformed input yields a partial or empty list instead of an exception.
     */
    private static ArrayList<ContactItem> parseContacts(String xml) {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();

        String name, type, contactName = "";
        String id;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);

            // skip the root element and its first child
            parser.nextTag();
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_DOCUMENT)
            {
                if(parser.getEventType() == XmlPullParser.START_TAG)
                {
                    name = parser.getName();
                    // contactName carries over between elements until an email uses it, so a name
                    // with no email after it is overwritten by the next name.
                    if(name.equals("givenName")) contactName = readText(parser, "givenName");
                    if (name.equals("type")) {
                        type = readText(parser, "type");
                        // For type email, tags are skipped up to the next value element, whose
                        // text becomes the id. Example: type givenName with value Ann, then type
                        // email with value ann@x, gives the item (Ann, ann@x). The name is then
                        // reset, so a later email with no name before it gets an empty name.
                        if (type.equals("email")) {
                            while (!name.equals("value")) {
                                parser.nextTag();
                                name = parser.getName();
                                if(name.equals("value"))
                                {
                                    id = readText(parser, "value");
                                    list.add(new ContactItem(contactName, id));
                                    contactName = "";
                                }
                            }
                        }
                        else if(type.equals("givenName")) {
                            // The loop stops only on a start tag named value, since nextTag also
                            // lands on end tags.
                            do { parser.nextTag(); }
                            while (parser.getEventType() != XmlPullParser.START_TAG || !"value".equals(parser.getName()));
                            contactName = readText(parser, "value");
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException e) {e.printStackTrace();}
        catch (IOException e) { e.printStackTrace(); }
        return list;
    }

    /**
     * The element type is judged from the first item only. An empty list gives an empty result,
     * and a first item of any other type leaves the result null.
     */
    public static ArrayList<ContactItem> fromList(List contacts) {
        ArrayList<ContactItem> list = null;
        if (contacts.isEmpty()) return new ArrayList<ContactItem>();
        Object obj = contacts.get(0);
        if (obj instanceof GraphUser) list = fromGraphUsers((List<GraphUser>) contacts);
        else if(obj instanceof Contact){
            Contact item;
            list = new ArrayList<ContactItem>();
            for(Object contact : (List<Contact>)contacts) {
                item = (Contact)contact;
                list.add(new ContactItem(item));
            }
        }
        return list;
    }

    public static ArrayList<ContactItem> fromXml(String xml) {
        return parseContacts(xml);
    }

    /**
     * Expects the parser on the start tag of tag and leaves it on the matching end tag. An element
     * with no text gives an empty string, and any other layout throws XmlPullParserException.
     */
    private static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String result = "";
        parser.require(XmlPullParser.START_TAG, null, tag);
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tag);
        return result;
    }
}
