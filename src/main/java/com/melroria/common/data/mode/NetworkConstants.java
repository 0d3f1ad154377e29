package com.melroria.common.data.mode;

public class NetworkConstants {

    /**
     * The server every module talks to: the system property api.url, else this machine's port 8080.
     */
    public static String API_URL = System.getProperty("api.url", "http://localhost:8080/");
}
