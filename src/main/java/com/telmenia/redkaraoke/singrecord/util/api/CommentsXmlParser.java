/*
 * Turns an XML string of video comments into a list of VideoComment objects, and all of the work
 * happens in the constructor. Each comment element yields one VideoComment whose last argument is
 * a list built from its response elements. Each response becomes a VideoComment with a null
 * response list, so nesting is one level deep. The results are kept in a field that getComments
 * hands back. A parse error or a missing required element stops the work and keeps whatever was
 * added before it.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.telmenia.redkaraoke.singrecord.videoComments.VideoComment;

public final class CommentsXmlParser {

    /**
     * Created with the object, so it is never null; it holds only the comments that were fully
     * read before any failure.
     */
    private List<VideoComment> comments = new ArrayList<>();

    /**
     * Parses xml once; callers then read getComments, which is empty when parsing fails at the
     * first comment.
     */
    public CommentsXmlParser(final String xml) {

        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // reject DOCTYPE declarations so external entities are never resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }

        try {
            final InputSource is = new InputSource(new StringReader(xml));

            final Document document = dbf.newDocumentBuilder().parse(is);

            final NodeList commentsnodeList = document
                    .getElementsByTagName("comment");

            // Comment elements are collected from the whole document, and one VideoComment is
            // added per element in document order.
            for (int i = 0; i < commentsnodeList.getLength(); i++) {
                // getElementsByTagName searches every descendant in document order, so item(0)
                // picks the first recid anywhere inside this comment, including inside its
                // responses. A missing element, or an empty one with no child text node, throws
                // NullPointerException here.
                final String idSong = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("recid").item(0).getChildNodes()
                        .item(0).getNodeValue();

                final String idComment = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("commentid").item(0)
                        .getChildNodes().item(0).getNodeValue();
                final String idUser = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("userid").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String user = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("user").item(0).getChildNodes()
                        .item(0).getNodeValue();
                String text = "";
                // Text is the only optional comment field: if it is absent or empty, the exception
                // is swallowed and the comment keeps the empty string.
                try {
                    text = ((Element) commentsnodeList.item(i))
                            .getElementsByTagName("text").item(0)
                            .getChildNodes().item(0).getNodeValue();
                } catch (Exception e) {
                }
                final String date = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("date").item(0).getChildNodes()
                        .item(0).getNodeValue();
                final String avatar = ((Element) commentsnodeList.item(i))
                        .getElementsByTagName("avatar").item(0)
                        .getChildNodes().item(0).getNodeValue();

                // A fresh list is made per comment, so responses never leak from one comment into
                // the next.
                List<VideoComment> responses = new ArrayList<>();
                final NodeList responsesnodeList = ((Element) commentsnodeList
                        .item(i)).getElementsByTagName("response");

                for (int j = 0; j < responsesnodeList.getLength(); j++) {
                    // The responseid value is passed in the position the top-level comment uses
                    // for commentid, and avatar_reply fills the avatar position.
                    final String resAvatar = ((Element) responsesnodeList
                            .item(j)).getElementsByTagName("responseid")
                            .item(0).getChildNodes().item(0).getNodeValue();
                    final String resDate = ((Element) responsesnodeList.item(j))
                            .getElementsByTagName("date").item(0).getChildNodes()
                            .item(0).getNodeValue();

                    final String resIdUser = ((Element) responsesnodeList
                            .item(j)).getElementsByTagName("userid").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    final String resUser = ((Element) responsesnodeList.item(j))
                            .getElementsByTagName("user").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    final String resUserAvatar = ((Element) responsesnodeList
                            .item(j)).getElementsByTagName("avatar_reply")
                            .item(0).getChildNodes().item(0).getNodeValue();
                    String resText = "";

                    // As with the parent comment, missing or empty response text is tolerated and
                    // leaves resText as the empty string.
                    try {
                        resText = ((Element) responsesnodeList.item(j))
                                .getElementsByTagName("text").item(0)
                                .getChildNodes().item(0).getNodeValue();
                    } catch (Exception e) {
                    }
                    // Every response reuses the parent's idSong and gets null instead of a
                    // response list.
                    responses.add(new VideoComment(idSong, resAvatar, resIdUser, resUser, resDate, resText, resUserAvatar, null));

                }

                comments.add(new VideoComment(idSong, idComment, idUser, user, date, text, avatar, responses));
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a missing field, ends parsing.
            // Comments added before it stay in the list, and the later ones are dropped.
            e.printStackTrace();
        }
    }

    /**
     * Returns the same list instance the constructor filled, not a copy.
     */
    public final List<VideoComment> getComments() {
        return comments;
    }

}
