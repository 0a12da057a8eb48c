// Stand-in for the RongCloud IM kit (2.x API): the "picture" extension of the chat input bar
// (kept, not shown; see InputProvider).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * This does nothing when chosen and opens no picture picker, unlike the kit's provider.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
