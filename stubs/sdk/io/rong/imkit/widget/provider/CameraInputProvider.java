// Stand-in for the RongCloud IM kit (2.x API): the "camera" extension of the chat input bar
// (kept, not shown; see InputProvider).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * This does nothing when chosen and opens no camera, unlike the kit's provider.
 */
public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
