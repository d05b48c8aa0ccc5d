/*
 * Stand-in for an interface of the HTTP library the app was built with (obfuscated name kept):
 * a request task, as ApiResponse implements it.
 */
package b.a.a.a;

public interface a_2 {
}
