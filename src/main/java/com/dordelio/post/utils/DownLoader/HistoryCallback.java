/*
 * Callback that receives a current read count together with a total.
 */
package com.dordelio.post.utils.DownLoader;

public interface HistoryCallback {
	public void onReadHistory(int currentRead, int total);
}
