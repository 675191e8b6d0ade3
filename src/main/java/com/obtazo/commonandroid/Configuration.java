package com.obtazo.commonandroid;

/**
 * Process-wide settings. The URLs are placeholders: a run or a test points them at its own
 * services (for example the local helpdesk replacement on 127.0.0.1).
 */
public class Configuration {

    public static boolean IsDebugMode = false;

    /**
     * At most one error report for a rejected ticket is sent per this time span (one day).
     */
    public static long TimeSpanMillsToSendErrorReportForFreshdesk = 24L * 60 * 60 * 1000;

    /**
     * Base URL of the helpdesk API (ends with '/').
     */
    public static String URL_HELPDESK = "https://helpdesk.example/";

    public static String URL_TRANSLATOR = "https://translator.example/translate";

    public static String URL_NERO_ERROR_REPORT = "https://errorreport.example/errorreport";
}
