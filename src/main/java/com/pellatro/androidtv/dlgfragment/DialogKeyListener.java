/*
 * Forwards each dialog key event to one of five fragment key handlers, chosen by the kind fixed at
 * construction, and returns that handler's result, which tells Android whether the key was
 * consumed.
 */
package com.pellatro.androidtv.dlgfragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

// Routes dialog key events to the key handler of the fragment type selected by kind.
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final DialogFragment fragment;
    public final int kind;

    public DialogKeyListener(DialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Kind must match the fragment: 0 is exit, 1 live channel, 2 no connection, 3 package, and
        // anything else parental control; a mismatched pair throws ClassCastException on the first
        // key.
        switch (kind) {
            case 0:
                return ((ExitDlgFragment) fragment).onDialogKey(dialogInterface, keyCode, keyEvent);
            case 1:
                return ((LiveChannelDlgFragment) fragment).handleDialogKey(dialogInterface, keyCode, keyEvent);
            case 2:
                return ((NoConnectionDlgFragment) fragment).onDialogKey(dialogInterface, keyCode, keyEvent);
            case 3:
                return ((PackageDlgFragment) fragment).onDialogKey(dialogInterface, keyCode, keyEvent);
            default:
                return ((ParentControlDlgFragment) fragment).onDialogKey(dialogInterface, keyCode, keyEvent);
        }
    }
}
