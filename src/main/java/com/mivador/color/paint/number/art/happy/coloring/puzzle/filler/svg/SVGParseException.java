/*
 * A checked exception with a message and, optionally, the underlying exception as its cause.
 */
package com.mivador.color.paint.number.art.happy.coloring.puzzle.filler.svg;

/**
 * Thrown when a page's SVG cannot be read.
 */
public class SVGParseException extends Exception {
    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
