/*
 * Callback interface that hands one string to its implementer through ConversationHeard.
 */
package com.dordelio.post.model;

public interface RongCludeConCallBack {
	public void ConversationHeard(String head);
}
