/*
 * Plugs into the xUtils HTTP pipeline as a response parser: both request hooks do nothing, and
 * parse ignores the requested result type and class and always wraps the raw response string in a
 * new Strsync.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class Parser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest request) throws Throwable {

    }

    @Override
    public void afterRequest(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class resultClass, String result) throws Throwable {
        return new Strsync(result);
    }
}
