package com.raldabex.base.helper;

/**
 * A Escaper helps converting translation values to the form supported by some external system,
 * for example properties files, XML, CSV etc.
 */
public interface Escaper {
    /**
     * Escapes special characters for a String.
     */
    String escape(String translation);

    /**
     * Escapes special characters for a buffer.
     */
    Appendable escape(final Appendable appendable);
}
