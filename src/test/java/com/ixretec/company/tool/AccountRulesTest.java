/*
 * Checks helper rules directly: StaticIsTool's phone and ID-number checks, UtilsTool.getDigest and
 * whether the server accepts it, CompanyDate's persisted login and company, and
 * UtilsTool.CompanyCenterReturn on answers that are not JSON. post sends a raw body to
 * UtilsTool.mxgjUrl with a chosen digest appended, going round the app's request code so that a
 * digest the server rejects can be tried. The last test points mxgjUrl at a local HttpServer that
 * serves whatever body the test sets.
 */
package com.ixretec.company.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.ixretec.company.Backend;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the account jobs rest on: phone numbers, the request signature, and the stored login. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	/** Posts a raw body with the given md5 to the stand-in, as the app's requests go. */
	private static JSONObject post(String body, String md5) throws Exception {
		// The digest is appended to mxgjUrl, so it travels in the query string.
		HttpURLConnection connection = (HttpURLConnection) new URL(UtilsTool.mxgjUrl + md5).openConnection();
		// Writing to the output stream turns the request into a POST.
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// getInputStream throws on an HTTP error status, so even a rejected signature must come
		// back as a normal response carrying Result.
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void mobileNumberIsElevenDigitsStartingWithOne() {
		assertTrue(StaticIsTool.isMobileNumber("13800000001"));
		assertTrue(StaticIsTool.isMobileNumber("19912345678"));
		// Ten and twelve digits both fail, so the length must be exactly eleven.
		assertFalse(StaticIsTool.isMobileNumber("1380000000"));
		assertFalse(StaticIsTool.isMobileNumber("138000000011"));
		assertFalse(StaticIsTool.isMobileNumber("23800000001"));
		assertFalse(StaticIsTool.isMobileNumber("1380000000a"));
		assertFalse(StaticIsTool.isMobileNumber(""));
		// Empty and null inputs return false rather than throwing.
		assertFalse(StaticIsTool.isMobileNumber(null));
	}

	@Test
	public void digestNormalisesAndSaltsAsTheServerChecks() throws Exception {
		// With the flag off, the digest of this fixed password is pinned to a known hex value.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", UtilsTool.getDigest("123456", false));
		// The escaping backslash, the space and the newline are all dropped before hashing, so
		// both inputs give the same digest.
		assertEquals(UtilsTool.getDigest("a/bc", false), UtilsTool.getDigest("a\\/ b\nc", false));
		String body = "{\"Command\": 169,\n \"application\": 1, \"deviceType\": 0, \"note\": \"a\\/b\"}";
		JSONObject answer = post(body, UtilsTool.getDigest(body, true));
		// The server accepts the body signed with the flag on, answering Result 1.
		assertEquals(1, answer.getInt("Result"));
		assertEquals("1.0", answer.getString("versions"));
		answer = post(body, UtilsTool.getDigest(body, false));
		// The same body signed with the flag off is refused with -100 and a signature-error
		// message.
		assertEquals(-100, answer.getInt("Result"));
		assertEquals("签名错误", answer.getString("ErrorMsg"));
		JSONObject user = Backend.send(new JSONObject().put("Command", 101).put("phone", "13800000001").put("pwd", "123456")
				.put("userType", 1)).getJSONObject("UserLogin");
		// The login answer holds the password as its flag-off digest, compared in lower case.
		assertEquals(UtilsTool.getDigest("123456", false), user.getString("pwd").toLowerCase());
	}

	@Test
	public void loginAndCompanyOutliveTheInstance() throws Exception {
		Backend.login("13800000001", "123456");
		CompanyDate fresh = new CompanyDate() {
			{
				// The instance initializer attaches the application's context, so this new
				// CompanyDate can read what login stored outside the instance login returned.
				attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
			}
		};
		assertEquals(1, fresh.getLandStatue().getUserId());
		assertEquals("13800000001", fresh.getLandStatue().getPhone());
		assertEquals("星辰文化传媒有限公司", fresh.getCompanyCenter().getComName());
		assertEquals(2, fresh.getCompanyCenter().getStatus());
	}

	@Test
	public void idNumberIsEighteenWithItsCheckDigit() {
		assertTrue(StaticIsTool.checkshenfenzheng("11010519491231002X"));
		// A ten-character number fails, and the accepted one is eighteen characters ending in X.
		assertFalse(StaticIsTool.checkshenfenzheng("1101051949"));
	}

	@Test
	public void clearedCompanyIsNotReadBack() throws Exception {
		CompanyDate date = Backend.login("13800000001", "123456");
		date.setCompanyCenter("");
		// Storing an empty string makes the getter return null rather than an empty company.
		assertNull(date.getCompanyCenter());
	}

	@Test
	public void companyAnswerThatIsNoJsonIsNoCompany() throws Exception {
		// The one-element array lets the handler read the body that the loop changes before each
		// request.
		String[] body = { "" };
		// Port 0 binds a free port on loopback only.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
			// A length of -1 sends no body, whereas 0 would mean a chunked body.
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		try {
			UtilsTool.mxgjUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/?md5=";
			for (String answer : new String[] { "", "<html>维护中</html>" }) {
				body[0] = answer;
				// For both an empty reply and an HTML page, the call returns the raw text
				// unchanged.
				assertEquals(answer, UtilsTool.CompanyCenterReturn("{\"Command\":106,\"UserId\":1}",
						new Handler(Looper.getMainLooper())));
			}
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			http.stop(0);
		}
	}
}
