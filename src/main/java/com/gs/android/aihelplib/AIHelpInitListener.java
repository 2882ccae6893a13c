/*
 * Adapts the library's initialization callback by forwarding it, with the manager given at
 * construction, to the static AIHelpManager.onAIHelpInitialized.
 */
package com.gs.android.aihelplib;

import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public final class AIHelpInitListener implements OnAIHelpInitializedCallback {
    public final AIHelpManager manager;

    public AIHelpInitListener(final AIHelpManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAIHelpInitialized() {
        AIHelpManager.onAIHelpInitialized(this.manager);
    }
}
