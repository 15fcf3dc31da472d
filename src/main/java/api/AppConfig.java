/*
 * Compile-time constants the API client reads; BASE_URL ends in a slash, as Retrofit requires of a
 * base URL.
 */
package api;

/**
 * Where the app finds its API. The base URL points at the API stub on this machine.
 */
public class AppConfig {
    public static final boolean isLocal = true;
    public static final String BASE_URL = "http://127.0.0.1:8089/api/";
}
