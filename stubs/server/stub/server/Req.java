/* Stand-in for the app's back end: the JSON body of one request to the stand-in server. */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Reads request keys the way the app writes them: numbers may arrive as text and text as numbers. */
final class Req {

	final JsonObject body;

	Req(JsonObject body) {
		this.body = body;
	}

	boolean has(String key) {
		return body.has(key) && !body.get(key).isJsonNull();
	}

	int i(String key) {
		return i(key, 0);
	}

	int i(String key, int otherwise) {
		try {
			return has(key) ? body.get(key).getAsInt() : otherwise;
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	double d(String key) {
		try {
			return has(key) ? body.get(key).getAsDouble() : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	String s(String key) {
		return has(key) ? body.get(key).getAsString() : "";
	}

	List<Req> list(String key) {
		List<Req> out = new ArrayList<>();
		if (has(key) && body.get(key).isJsonArray()) {
			JsonArray array = body.getAsJsonArray(key);
			for (JsonElement e : array) {
				if (e.isJsonObject()) {
					out.add(new Req(e.getAsJsonObject()));
				}
			}
		}
		return out;
	}

	/** The page PageIndex (1-based) of PageSize rows, as every list command pages. */
	<T> List<T> page(List<T> all, int defaultSize) {
		int size = Math.max(1, i("PageSize", defaultSize));
		int index = Math.max(1, i("PageIndex", 1));
		int from = (index - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}
}
