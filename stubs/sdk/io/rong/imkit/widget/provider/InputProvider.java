// Stand-in for the RongCloud IM kit (2.x API): extensions of the chat input bar. The stand-in's
// conversation view has a text box and a send button only; the providers are kept per
// conversation type (RongIM.resetInputExtensionProvider) and not shown.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    private final RongContext context;

    protected InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /**
     * Subclasses here declare no icon, title or click handling, which the kit's ExtendProvider
     * requires.
     */
    public abstract static class ExtendProvider extends InputProvider {
        protected ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
