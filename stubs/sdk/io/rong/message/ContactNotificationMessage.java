// Stand-in for the RongCloud IM library (2.x API): a contact notification ("RC:ContactNtf"),
// JSON {"operation":..., "sourceUserId":..., "targetUserId":..., "message":..., "extra":...}.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class ContactNotificationMessage extends MessageContent {

    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;
    private String extra;

    public ContactNotificationMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        operation = Json.optString(json, "operation");
        sourceUserId = Json.optString(json, "sourceUserId");
        targetUserId = Json.optString(json, "targetUserId");
        message = Json.optString(json, "message");
        extra = Json.optString(json, "extra");
    }

    public String getMessage() {
        return message;
    }

    @Override
    public byte[] encode() {
        return Json.bytes("operation", operation, "sourceUserId", sourceUserId, "targetUserId", targetUserId,
                "message", message, "extra", extra);
    }
}
