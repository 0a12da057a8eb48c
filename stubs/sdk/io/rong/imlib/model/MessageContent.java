// Stand-in for the RongCloud IM library (2.x API): the content of a message; each kind encodes
// itself as the JSON the stand-in server's IM relay carries.
package io.rong.imlib.model;

public abstract class MessageContent {

    /** The content as UTF-8 JSON, e.g. {"content":"hi","extra":"123"}. */
    public abstract byte[] encode();
}
