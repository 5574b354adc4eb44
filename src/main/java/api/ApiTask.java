/*
 * Sends each callback's request as a form-encoded POST to the server URL stored under the
 * "api_server" preference, with a string resource as the fallback, and hands the response text
 * back to that callback. execute() asks every callback for its request on the calling thread and
 * queues the posts on one background thread. Each result is posted to the main looper, where the
 * running flag counts down. A failed connection or read never throws; it yields a fixed fail body
 * that checkResponse() shows as a message.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each callback's request to the shop server off the main thread and hands the body back on
 * the main thread.
 */
public class ApiTask {

	/**
	 * One thread for the whole process, so requests from every task go out one at a time in the
	 * order they were queued.
	 */
	private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public boolean running;

	public void execute(ApiCallback... callbacks) {
		running = true;
		// An array so the anonymous runnables can change the count; it belongs to this call of
		// execute() only.
		final int[] pending = { 0 };
		for (final ApiCallback callback : callbacks) {
			final ApiRequest request = callback.buildRequest();
			if (request == null) {
				continue;
			}
			pending[0]++;
			final String server = ApiExecutor.getPreference(AgentApplication.instance, "api_server",
					AgentApplication.instance.getString(R.string.api_server));
			NETWORK.execute(new Runnable() {
				public void run() {
					final String body = post(server, request);
					MAIN.post(new Runnable() {
						public void run() {
							// The flag is updated before onResponse, so the callback for the last
							// reply already sees it false.
							running = --pending[0] > 0;
							callback.onResponse(body);
						}
					});
				}
			});
		}
		// Stays false when every callback returned null, since nothing was queued.
		running = pending[0] > 0;
	}

	static String post(String server, ApiRequest request) {
		try {
			StringBuilder form = new StringBuilder("method=").append(URLEncoder.encode(request.method, "UTF-8"));
			for (Map.Entry<String, String> param : request.params.entrySet()) {
				form.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "{\"rsp\":\"fail\",\"res\":\"网络连接失败\"}";
		}
	}
}
