/*
 * Fetches an XML answer over HTTP, flattens it into one name-to-value map, then reads named values
 * out of that map. decodeGetChannelInfo copies the values into a new ForceTVChannelInfo and
 * returns it. decodeGetChanDataInfo instead stores status, type and id in fields, which getStatus,
 * get_type and GetChanInfo return later. Those getters therefore reflect only the latest
 * decodeGetChanDataInfo call, and are null before any. A failed request or parse becomes null
 * values rather than an exception.
 */
package com.drarilin.android;

import com.solvetia.ai.iplay.model.ForceTVChannelInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML answers of the ForceTV engine's local command server. Each value is taken by name
 * from an attribute or a child element of the answer.
 */
public class ForceTVxmlParser {
    /**
     * These three fields are written only by decodeGetChanDataInfo.
     */
    private String status;
    private String type;
    private String chanInfo;

    /** The channel's state, or null when the engine does not answer. */
    public ForceTVChannelInfo decodeGetChannelInfo(String url) {
        Map<String, String> v = fetch(url);
        // fetch turns every failure (connection, timeout, bad XML) into null, which becomes a null
        // result here; a name missing from the answer only leaves that setter's value null.
        if (v == null) {
            return null;
        }
        ForceTVChannelInfo info = new ForceTVChannelInfo();
        info.setRet(v.get("ret"));
        info.setReason(v.get("reason"));
        info.setOp_clock_used(v.get("op_clock_used"));
        info.setId(v.get("id"));
        info.setVod(v.get("vod"));
        info.setByterate(v.get("byterate"));
        info.setDownload_flowkbps(v.get("download_flowkbps"));
        info.setFilesize(v.get("filesize"));
        return info;
    }

    public void decodeGetChanDataInfo(String url) {
        Map<String, String> v = fetch(url);
        // Each field falls back to null on a failed fetch, so a value from an earlier call is
        // never kept.
        status = v == null ? null : v.get("status");
        type = v == null ? null : v.get("type");
        // chanInfo holds the answer's id value.
        chanInfo = v == null ? null : v.get("id");
    }

    public String getStatus() {
        return status;
    }

    public String get_type() {
        return type;
    }

    public String GetChanInfo() {
        return chanInfo;
    }

    private static Map<String, String> fetch(String url) {
        try {
            // Without these 3-second limits, HttpURLConnection would wait indefinitely on a server
            // that does not answer.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            try (InputStream in = conn.getInputStream()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                Map<String, String> values = new HashMap<>();
                collect(doc.getDocumentElement(), values);
                return values;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the tree depth first, putting every attribute and every leaf element's trimmed text
     * into one map keyed by bare name. A name seen again overwrites the earlier value, so <r
     * id="1"><id>2</id></r> ends with id=2.
     */
    private static void collect(Element element, Map<String, String> values) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        NodeList children = element.getChildNodes();
        // An element is a leaf only when it has no child elements; text beside child elements is
        // ignored.
        boolean leaf = true;
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                leaf = false;
                collect((Element) child, values);
            }
        }
        // Whitespace-only text is skipped, so an empty leaf such as <reason/> leaves any earlier
        // value for that name in place.
        if (leaf && element.getTextContent() != null && !element.getTextContent().trim().isEmpty()) {
            values.put(element.getTagName(), element.getTextContent().trim());
        }
    }
}
