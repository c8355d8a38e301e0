/*
 * Holds the fixed message texts for the bit stream exceptions. Each constant carries its text in
 * the public message field, which the constructor sets once.
 */
package app.messages;

/**
 * Messages of the exceptions thrown by the app.stream.bits streams.
 */
public enum StreamErrors {
    BitOutputStream_Error_ArrayFull("The bit buffer is full and there is no output stream to write it to."),
    PositionInputStream_seek("Seek is supported only over a paged or buffered random access stream."),
    PositionInputStream_mark("Mark is not supported."),
    PositionInputStream_reset("Reset is not supported.");

    public final String message;

    StreamErrors(String message) {
        this.message = message;
    }
}
