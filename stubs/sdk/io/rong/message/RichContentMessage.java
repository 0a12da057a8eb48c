// Stand-in for the RongCloud IM library (2.x API): an image-and-text message ("RC:ImgTextMsg"),
// JSON {"title":..., "content":..., "imageUri":..., "url":..., "extra":...}.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class RichContentMessage extends MessageContent {

    private String title;
    private String content;
    private String imageUri;
    private String url;
    private String extra;

    public RichContentMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        title = Json.optString(json, "title");
        content = Json.optString(json, "content");
        imageUri = Json.optString(json, "imageUri");
        url = Json.optString(json, "url");
        extra = Json.optString(json, "extra");
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return Json.bytes("title", title, "content", content, "imageUri", imageUri, "url", url, "extra", extra);
    }
}
