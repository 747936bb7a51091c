/*
 * Adds emoji handling to an EditText by hooking the view once at construction and then wrapping
 * its input plumbing on request. The constructor always builds the enabled helper. That helper
 * registers an EmojiTextWatcher on the view and installs the shared EmojiSpannableFactory as its
 * editable factory. Later wrap calls only decide whether a given key listener or input connection
 * needs an emoji wrapper. setEnabled reaches the text watcher alone, so listeners and connections
 * that are already wrapped stay in place.
 */
package app.emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import util.Checks;

public final class EmojiEditTextHelper {
    private final EditTextHelperBase mHelper;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int mEmojiReplaceStrategy = 0;

    public EmojiEditTextHelper(EditText editText, boolean useEmojiDefault) {
        Checks.checkNotNull(editText, "editText cannot be null");
        // useEmojiDefault goes to the text watcher as its starting setting; there is no disabled
        // variant here, so the watcher and factory are installed even when it is false.
        this.mHelper = new EditTextHelperEnabled(editText, useEmojiDefault);
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.mHelper.wrapKeyListener(keyListener);
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection is returned as null before the inner helper is reached, because that
        // helper would otherwise build an EmojiInputConnection around null.
        if (inputConnection == null) {
            return null;
        }
        return this.mHelper.wrapInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean enabled) {
        this.mHelper.setEnabled(enabled);
    }

    private static class EditTextHelperEnabled extends EditTextHelperBase {
        private final EditText editText;
        private final EmojiTextWatcher watcher;

        EditTextHelperEnabled(EditText editText, boolean z) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText, z);
            editText.addTextChangedListener(this.watcher);
            editText.setEditableFactory(EmojiSpannableFactory.getInstance());
        }

        @Override // app.emoji.widget.EmojiEditTextHelper.EditTextHelperBase
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // The checks run in this order: an existing EmojiKeyListener is returned as is, so
            // repeated calls never stack wrappers; null stays null; a NumberKeyListener is left
            // unwrapped, so numeric fields keep their own listener.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            return keyListener instanceof NumberKeyListener ? keyListener : new EmojiKeyListener(keyListener);
        }

        @Override // app.emoji.widget.EmojiEditTextHelper.EditTextHelperBase
        InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            // Also idempotent: passing in a connection that is already wrapped returns it
            // unchanged, so calling this twice yields one wrapper.
            return inputConnection instanceof EmojiInputConnection ? inputConnection : new EmojiInputConnection(this.editText, inputConnection, editorInfo);
        }

        @Override // app.emoji.widget.EmojiEditTextHelper.EditTextHelperBase
        void setEnabled(boolean enabled) {
            this.watcher.setEnabled(enabled);
        }
    }

    static abstract class EditTextHelperBase {
        EditTextHelperBase() {
        }

        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

        abstract void setEnabled(boolean enabled);
    }
}
