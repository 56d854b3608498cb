package util.otp.store;

import org.w3c.dom.Document;

import util.error2.CodedException;

/**
 * Service, which provides the document parser.
 */
public interface DocumentLoader {
    /**
     * This method will parse and return the document of an XML string.
     * @param xml input parameter of XML string.
     * @return Returned document.
     * @throws CodedException
     */
    Document loadDocument(String xml) throws CodedException;
}
