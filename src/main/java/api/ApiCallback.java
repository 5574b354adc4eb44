package api;

/**
 * Builds a request on the main thread and receives its response body there.
 */
public interface ApiCallback {

	ApiRequest buildRequest();

	void onResponse(String body);
}
