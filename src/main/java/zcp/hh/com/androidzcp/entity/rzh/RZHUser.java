package zcp.hh.com.androidzcp.entity.rzh;

import zcp.hh.com.androidzcp.entity.huixue.HuiXueStudent;

/**
 * A student of the 武汉慧搏 platform: the common student fields plus a face photo.
 */
public class RZHUser extends HuiXueStudent {
    /**
     * faceImage is kept as the reply's text; nothing here decodes it.
     */
    public String faceImage;

    public String getFaceImage() {
        return faceImage;
    }
}
