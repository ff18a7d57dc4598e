/*
 * Reads an XML string listing user elements and turns each one into a NotificationState that holds
 * its notifications and messages counts as strings. The constructor does all the parsing and fills
 * the list that getNotifications returns.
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

import com.telmenia.redkaraoke.singrecord.notifications.NotificationState;

public final class NotificationsXmlParser {

    /**
     * Assigned before parsing, so getNotifications never returns null, even after a failure.
     */
    private List<NotificationState>   notifications;

    public NotificationsXmlParser(final String xml) {
        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        notifications = new ArrayList<>();

        try {
            // reject DOCTYPE declarations so external entities are never resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }

        try {
            final InputSource is = new InputSource(new StringReader(xml));
            final Document document = dbf.newDocumentBuilder().parse(is);
            // Every user element in the document is read, wherever it is nested, giving one
            // NotificationState each in document order.
            final NodeList usersnodeList = document.getElementsByTagName("user");

            for (int i = 0; i < usersnodeList.getLength(); i++) {
                String notsValue, msgsValue;
                // An empty element has no child nodes and counts as "0". For example,
                // <notifications/> with <messages>3</messages> gives the pair ("0", "3").
                if (((Element) usersnodeList.item(i)).getElementsByTagName("notifications").item(0).getChildNodes().getLength() > 0)
                    notsValue = ((Element) usersnodeList.item(i))
                            .getElementsByTagName("notifications").item(0)
                            .getChildNodes().item(0).getNodeValue();
                else notsValue = "0";

                if (((Element) usersnodeList.item(i)).getElementsByTagName("messages").item(0).getChildNodes().getLength() > 0)
                    msgsValue = ((Element) usersnodeList.item(i))
                            .getElementsByTagName("messages").item(0)
                            .getChildNodes().item(0).getNodeValue();
                else msgsValue = "0";

                // Values are passed on as raw text; nothing here checks that they are numbers.
                notifications.add(new NotificationState(notsValue, msgsValue));
            }
        } catch (ParserConfigurationException e) {
            // Only parser configuration, SAX and I/O errors are caught. A user element with no
            // notifications or messages child throws NullPointerException, which leaves the
            // constructor.
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final List<NotificationState> getNotifications() {
        return notifications;
    }
}
