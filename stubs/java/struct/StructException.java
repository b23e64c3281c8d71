// Stand-in for the javastruct library (package struct), which no registry serves.
package struct;

public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
