/*
 * Acts as an xUtils response parser that does nothing before or after a request and wraps each raw
 * response string in a Strsync object.
 */
package zcp.hh.com.androidzcp.entity.huaian;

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
        // The declared result type and class are ignored, so every call wraps the string in the
        // same way.
        return new Strsync(result);
    }
}
