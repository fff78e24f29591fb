/*
 * Holds one file string, the payload that WHFileResponse carries in ServerData.
 */
package zcp.hh.com.androidzcp.entity.wuhan;

public class WHFile {
    String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
