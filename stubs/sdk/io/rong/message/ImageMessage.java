// Stand-in for the RongCloud IM library (2.x API): an image message ("RC:ImgMsg"), JSON
// {"imageUri":..., "extra":...}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

public class ImageMessage extends MessageContent {

    private Uri remoteUri;
    private String extra;

    public ImageMessage(byte[] data) {
        JSONObject json = Json.parse(data);
        String uri = Json.optString(json, "imageUri");
        remoteUri = uri == null ? null : Uri.parse(uri);
        extra = Json.optString(json, "extra");
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        // No base64 thumbnail is written under content, which RongCloud's ImageMessage carries
        // beside imageUri.
        return Json.bytes("imageUri", remoteUri == null ? null : remoteUri.toString(), "extra", extra);
    }
}
