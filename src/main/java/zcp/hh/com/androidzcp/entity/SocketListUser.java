/*
 * Wrapper for a list of SocketUser entries, held in the students field.
 */
package zcp.hh.com.androidzcp.entity;

import java.util.List;

public class SocketListUser {
    public List<SocketUser> students;
}
