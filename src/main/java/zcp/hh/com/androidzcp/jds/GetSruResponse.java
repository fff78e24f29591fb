package zcp.hh.com.androidzcp.jds;

/**
 * The socket server's answer to an upload.
 */
public class GetSruResponse {
    /**
     * false unless the reply sets it, the Java default for a boolean.
     */
    public boolean success;
}
