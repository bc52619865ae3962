// Stand-in for the account SDK's uploader of trace events (the vendor's sign-in SDK can't be had).
package com.platform.usercenter.account.ams;

import java.util.Map;

public interface ITraceUploader {
    void upload(String systemId, String logTag, String eventId, Map<String, String> data);
}
