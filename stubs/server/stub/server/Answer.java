/* Stand-in for the app's back end: the JSON answer of one command of the stand-in server. */
package stub.server;

import java.util.LinkedHashMap;

/** A JSON object in insertion order; every answer starts with Result and ErrorMsg. */
final class Answer extends LinkedHashMap<String, Object> {

	static Answer ok() {
		return result(1, "");
	}

	static Answer result(int result, String errorMsg) {
		Answer a = new Answer();
		a.put("Result", result);
		a.put("ErrorMsg", errorMsg);
		return a;
	}

	static Answer fail(int result, String errorMsg) {
		return result(result, errorMsg);
	}

	/** A plain object (a list row or a nested object), without Result. */
	static Answer row() {
		return new Answer();
	}

	Answer with(String key, Object value) {
		put(key, value);
		return this;
	}
}
