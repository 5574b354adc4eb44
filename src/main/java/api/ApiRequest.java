package api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of the shop server: the method name and its parameters.
 */
public class ApiRequest {

	final String method;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public ApiRequest(String method) {
		this.method = method;
	}

	public ApiRequest addParam(String name, String value) {
		params.put(name, value);
		return this;
	}
}
