/*
 * Holds one share request as public fields, all set together by the constructor in parameter
 * order, with none validated or defaulted.
 */
package com.dordelio.post.umeng;

public class ShareInfo {

    public String title;
    public String shareTitle;
    public String content;
    public String type;
    public String imagePath;
    public String targetUrl;
    public int source; //来源

    public ShareInfo(String title, String shareTitle, String content, String type, String imagePath, String targetUrl, int source) {
        this.title = title;
        this.shareTitle = shareTitle;
        this.content = content;
        this.type = type;
        this.imagePath = imagePath;
        this.targetUrl = targetUrl;
        this.source = source;
    }


}
