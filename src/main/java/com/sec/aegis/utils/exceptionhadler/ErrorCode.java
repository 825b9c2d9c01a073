/*
 * Lists the failure kinds an AegisException can carry, each paired with a readable message that
 * getName() returns.
 */
package com.sec.aegis.utils.exceptionhadler;

public enum ErrorCode {

    AEGIS_PARAMS_CANT_BE_NULL("Parameters Can't be NULL"),

    AEGIS_INVALID_RESOURCE_NOT_EXIST("Resource Doesn't Exist"),

    AEGIS_INVALID_RESOURCE_FORMAT("Invalid Resource"),

    AEGIS_JSON_SYNTAX_ERROR("JSON Syntax Error"),

    AEGIS_CONTEXT_ERROR("Please send Application Context"),

    AEGIS_MARKRTTING_INIT_ERROR("Please set user id before initiliazing marketting"),

    AEGIS_NOTIFICATION_API_LEVEL("API level is < 9"),

    AEGIS_NOTIFICATION_LOGO_ERROR("Logo is null"),

    AEGIS_NOTIFICATION_FAIL_BIG_PICTURE("Failed to fetch big picture!"),

    AEGIS_NOTIFICATION_FAIL_LARGE_ICON("Failed to fetch Large icon!");



    /**
     * Holds the display text, not the constant's identifier; the inherited name() still returns
     * the identifier, such as AEGIS_JSON_SYNTAX_ERROR.
     */
    private String name;
    private ErrorCode(String name) {
        this.name = name;
    }


    public String getName(){
        return name;
    }
}
