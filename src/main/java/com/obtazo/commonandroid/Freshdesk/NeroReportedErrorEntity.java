package com.obtazo.commonandroid.Freshdesk;

import java.util.List;

/**
 * An error report about a ticket the helpdesk rejected, sent as JSON to the error-report service.
 */
public class NeroReportedErrorEntity {

    private String email;
    private int code;
    private ErrorEntity error;
    private List<String> tags;

    public NeroReportedErrorEntity(String email, int code, ErrorEntity error, List<String> tags) {
        this.email = email;
        this.code = code;
        this.error = error;
        this.tags = tags;
    }
}
