// Stand-in for the RongCloud IM library (2.x API): a voice message ("RC:VcMsg"), JSON
// {"content":<audio uri>, "duration":..., "extra":...}.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class VoiceMessage extends MessageContent {

    private String content;
    private int duration;
    private String extra;

    public VoiceMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        content = Json.optString(json, "content");
        duration = json.optInt("duration");
        extra = Json.optString(json, "extra");
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return Json.bytes("content", content, "duration", duration, "extra", extra);
    }
}
