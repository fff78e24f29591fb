package zcp.hh.com.androidzcp.entity.huaian;

import org.xutils.http.annotation.HttpResponse;

/**
 * The raw text of a reply, as Parser hands it over for x.http().postSync(params, Strsync.class).
 */
@HttpResponse(parser = Parser.class)
public class Strsync {
    private final String data;

    /**
     * data is the whole reply text, unparsed, and it cannot change after construction.
     */
    public Strsync(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
