// Stand-in for the RongCloud IM library (2.x API): a text message ("RC:TxtMsg"), JSON
// {"content":..., "extra":...}.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class TextMessage extends MessageContent {

    private String content;
    private String extra;

    public static TextMessage obtain(String text) {
        TextMessage m = new TextMessage();
        m.content = text;
        return m;
    }

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        content = json.optString("content");
        extra = Json.optString(json, "extra");
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return Json.bytes("content", content, "extra", extra);
    }
}
