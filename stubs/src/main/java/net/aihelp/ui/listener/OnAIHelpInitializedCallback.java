// Stand-in for the AIHelp SDK (net.aihelp): told when AIHelpSupport.init has finished.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
