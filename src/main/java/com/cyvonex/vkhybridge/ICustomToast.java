package com.cyvonex.vkhybridge;

/**
 * A host's own toast for the bridge's toast/show method, set with VkHybridge.setCustomToast.
 */
public interface ICustomToast {

    void onShowToast(String text, long duration);
}
