/*
 * Stand-in for an interface of the HTTP library the app was built with (obfuscated name kept):
 * a request's result, as HttpResult implements it.
 */
package b.a.a.a;

import org.json.JSONObject;

public interface i {
	JSONObject b();

	a_2 j();
}
