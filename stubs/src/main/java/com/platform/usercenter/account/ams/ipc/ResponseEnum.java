// Stand-in for the account SDK's result codes (the vendor's sign-in SDK can't be had): each answer's
// code and its message; the codes are this stand-in's own.
package com.platform.usercenter.account.ams.ipc;

public enum ResponseEnum {
    SUCCESS(0, "success"),
    ERROR_NOT_AUTH(-1001, "not signed in"),
    AUTH_NOT_SHOW_PAGE(-1002, "sign-in needs its page to be shown"),
    AUTH_CALLED_FREQUENTLY_ERROR(-1003, "sign-in asked too often"),
    PARSE_ID_ERROR(-1004, "id token can't be parsed"),
    GET_TOKEN_IN_MAIN_ERROR(-1005, "token asked on the main thread"),
    ERROR_GET_OP_AGENT_ERROR(-1006, "account agent can't be created"),
    ERROR_UNKNOWN_CLIENT_ERROR(-1007, "unknown client error"),
    ERROR_UNKNOWN_INNER_ERROR(-1008, "unknown inner error"),
    ERROR_JUMP_INTENT_NULL(-1101, "no page to open"),
    ERROR_JUMP_CONTEXT_ERROR(-1102, "no context to open the page from"),
    ERROR_JUMP_IN_BACKGROUND(-1103, "page can't be opened in the background"),
    ERROR_JUMP_UNKNOWN(-1104, "page can't be opened"),
    REMOTE_DATA_NULL(-2001, "account service answered no data"),
    REMOTE_SERVICE_DEAD(-2002, "account service died"),
    REMOTE_UNKNOWN_ERROR(-2003, "account service error"),
    NET_AUTH_EXPIRED(-3001, "sign-in expired");

    public final int code;
    public final String remark;

    ResponseEnum(int code, String remark) {
        this.code = code;
        this.remark = remark;
    }
}
