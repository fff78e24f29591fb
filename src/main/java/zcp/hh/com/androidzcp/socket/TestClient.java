package zcp.hh.com.androidzcp.socket;

/**
 * PC socket client. UploadScorePresenter only holds a field of this type; nothing uses it.
 */
public class TestClient {
}
