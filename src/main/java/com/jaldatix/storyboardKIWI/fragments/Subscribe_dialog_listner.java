package com.jaldatix.storyboardKIWI.fragments;

/**
 * The host of Subscribe_Dailog, told when the dialog closes.
 */
public interface Subscribe_dialog_listner {
    void OnSubscibeCloseDialog(boolean closed);
}
