/*
 * Collects an error code, a subscriber ID and a password from a SAX parse of an XML response,
 * matching element names without regard to case. The SAX parser calls startDocument first, then
 * characters and endElement as it reads, and the getters give the values after parsing.
 */
package org.calribex.mobile.data;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthHandler extends DefaultHandler
{
	private static final String ERROR = "error";
	private static final String USERID = "subscriberID";
	private static final String PASSWORD = "password";

    private String userId;  /* subscriberID */
    private String password;  /* password */
    private String error;

    private StringBuilder builder;

    public String getUserId() {
        return this.userId;
    }

    public String getPassword() {
        return this.password;
    }

    public int getError() {
    	// Returns 0 when no error element was seen; otherwise the stored text is parsed as base
    	// 10, and non-numeric text throws NumberFormatException.
    	int err = 0;

    	if( error != null ) err = Integer.parseInt(error, 10);
        return err;
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        builder=new StringBuilder();
    }

    public void characters(char[] chars, int start, int length) throws SAXException {
        super.characters(chars, start, length);
        builder.append(chars, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase(ERROR)) {
            error=builder.toString();
        }
        else if (localName.equalsIgnoreCase(USERID)) {
            userId=builder.toString();
        }
        else if (localName.equalsIgnoreCase(PASSWORD)) {
            password=builder.toString();
        }
        // Clearing after every closing tag means each stored value is the text gathered since the
        // previous closing tag, e.g. <error>5</error> right after a closing tag stores "5".
        builder.setLength(0);
    }
}
