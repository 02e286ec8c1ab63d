/*
 * Builds the XML element that registers a device's C2DM token: toXml writes a token element in the
 * c2dm namespace, with appid and deviceid attributes and the token as its text. Each of the three
 * values passes through escapeXml first, so markup characters in them cannot break the element.
 */
package com.evriza.capptain;

/**
 * A C2DM token message.
 * 
 * <pre>
 * &lt;token xmlns='urn:evriza:ermin:push:c2dm:0'
 *       appid='...' deviceid='...'&gt;&lt;TOKEN content&gt;&lt;/token&gt;
 * </pre>
 */
public final class C2dmTokenMessage extends PushMessage {

    private final String appId;
    private final String deviceId;
    private final String token;

    /**
     * Constructor.
     */
    public C2dmTokenMessage(String appId, String deviceId, String token) {
        this.appId = appId;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<token xmlns='urn:evriza:ermin:push:c2dm:0' ");
        xml.append("appid='").append(escapeXml(this.appId)).append("' ");
        xml.append("deviceid='").append(escapeXml(this.deviceId)).append("'>");
        xml.append(escapeXml(this.token)).append("</token>");
        return xml.toString();
    }

    /**
     * Escapes XML special characters for use in text or attribute values.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The input length is only a starting capacity, since each escaped character adds up to
        // five more. For example, a<b becomes a&lt;b, which is 6 characters from 3.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            // Apostrophes must be escaped because toXml wraps both attribute values in single
            // quotes; an unescaped ' in an id would end the attribute early.
            case '\'': sb.append("&apos;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
