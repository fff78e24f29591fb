package zcp.hh.com.androidzcp.entity.wuhan;

import org.xutils.http.annotation.HttpResponse;

/**
 * The raw text of a reply, made by this package's Parser.
 */
@HttpResponse(parser = Parser.class)
public class Strsync extends zcp.hh.com.androidzcp.entity.huaian.Strsync {

    /**
     * The same text holder; only the parser annotation differs from the huaian one.
     */
    public Strsync(String data) {
        super(data);
    }
}
