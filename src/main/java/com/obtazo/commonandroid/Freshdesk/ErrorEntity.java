package com.obtazo.commonandroid.Freshdesk;

/**
 * The body of a helpdesk error answer, e.g. {"description": "Validation failed", "errors": [...]}.
 */
public class ErrorEntity {

    public String description;
}
