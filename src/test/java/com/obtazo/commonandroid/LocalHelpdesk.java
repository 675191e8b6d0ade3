package com.obtazo.commonandroid;

import com.obtazo.helpdesk.HelpdeskServer;

import java.io.IOException;

/**
 * Starts one local helpdesk replacement (free port, 2 rows a page) and points the helpdesk,
 * translator and error-report settings at it. Call it before the first TicketMethods.getInstance().
 */
public class LocalHelpdesk {

    private static HelpdeskServer sServer;

    public static synchronized HelpdeskServer start() {
        if (sServer == null) {
            try {
                sServer = HelpdeskServer.start(0, 2);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Configuration.URL_HELPDESK = sServer.getUrl();
        Configuration.URL_TRANSLATOR = sServer.getUrl() + "translate";
        Configuration.URL_NERO_ERROR_REPORT = sServer.getUrl() + "errorreport";
        return sServer;
    }
}
