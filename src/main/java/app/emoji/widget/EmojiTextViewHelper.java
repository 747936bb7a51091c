/*
 * Adds emoji processing to a plain TextView through its input filters and its transformation
 * method. The public methods forward to one of two helpers, chosen by useEmojiDefault. The enabled
 * helper adds or removes its filter and wraps or unwraps the transformation method according to
 * its enabled flag. The disabled helper owns an enabled helper and forwards to it only once
 * EmojiCompat.isConfigured() returns true. Callers pass in the view's current filters or
 * transformation method and set the returned value back on the view, as updateFilters and
 * updateTransformation do.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import util.Checks;

public final class EmojiTextViewHelper {
    private final TextViewHelperBase mHelper;

    public EmojiTextViewHelper(TextView textView, boolean useEmojiDefault) {
        Checks.checkNotNull(textView, "textView cannot be null");
        // With useEmojiDefault false, the disabled helper still holds an enabled helper whose flag
        // starts true; it stays inert only while EmojiCompat is not configured.
        if (!useEmojiDefault) {
            this.mHelper = new TextViewHelperDisabled(textView);
        } else {
            this.mHelper = new TextViewHelperEnabled(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
        return this.mHelper.filterInputs(inputFilterArr);
    }

    public boolean isEnabled() {
        return this.mHelper.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        this.mHelper.setEnabled(enabled);
    }

    public void setEnabledAndUpdate(boolean enabled) {
        this.mHelper.setEnabledAndUpdate(enabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.mHelper.wrapTransformationMethod(transformationMethod);
    }

    private static class TextViewHelperEnabled extends TextViewHelperBase {
        /**
         * One filter instance per helper; addFilter looks for it by identity, so reusing this same
         * instance is what prevents duplicates.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;
        private final TextView textView;

        TextViewHelperEnabled(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Appends emojiFilter unless that exact instance is already in the array, in which case
         * the original array comes back unchanged. Example: [A, B] gives a new array [A, B,
         * emojiFilter], and calling again on that result returns it as is.
         */
        private InputFilter[] addFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i2 = 0; i2 < length; i2++) {
                if (inputFilterArr[i2] == this.emojiFilter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] inputFilterArr3 = new InputFilter[inputFilterArr.length + 1];
            System.arraycopy(inputFilterArr, 0, inputFilterArr3, 0, length);
            inputFilterArr3[length] = this.emojiFilter;
            return inputFilterArr3;
        }

        /**
         * Maps the index of every EmojiInputFilter, not only this helper's instance, to that
         * filter; the capacity of 1 is just the starting size.
         */
        private SparseArray findEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray sparseArray = new SparseArray<>(1);
            for (int i2 = 0; i2 < inputFilterArr.length; i2++) {
                InputFilter inputFilter = inputFilterArr[i2];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i2, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Copies each filter whose index is not a key in the found map, keeping their order.
         * Example: for [A, E1, B, E2] the keys are 1 and 3, so the new array has length 4 - 2 = 2
         * and holds [A, B]. When there are no emoji filters, the input array itself is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray findEmojiFilters = findEmojiFilters(inputFilterArr);
            if (findEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - findEmojiFilters.size()];
            int i2 = 0;
            for (int i3 = 0; i3 < length; i3++) {
                if (findEmojiFilters.indexOfKey(i3) < 0) {
                    inputFilterArr2[i2] = inputFilterArr[i3];
                    i2++;
                }
            }
            return inputFilterArr2;
        }

        /**
         * Only an EmojiTransformationMethod is unwrapped, to the method it holds; anything else,
         * null included, is returned unchanged.
         */
        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalMethod() : transformationMethod;
        }

        /**
         * Reads the view's filters and writes back the result of filterInputs, so the current flag
         * decides whether the emoji filter is added or removed.
         */
        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(filterInputs(filters));
        }

        /**
         * An existing EmojiTransformationMethod is kept to avoid double wrapping, and password
         * masking is left unwrapped; anything else, null included, gets a new wrapper.
         */
        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            return transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        /**
         * Sets the flag without touching the view; the disabled helper uses this before
         * EmojiCompat is configured, so later calls act on the stored choice.
         */
        void setEnabledInternal(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Goes through wrapTransformationMethod, so the current flag decides between wrapping and
         * unwrapping the view's method.
         */
        void updateTransformation() {
            TransformationMethod wrapTransformationMethod = wrapTransformationMethod(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(wrapTransformationMethod);
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addFilter(inputFilterArr);
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        void setEnabled(boolean enabled) {
            // Enabling rewraps the transformation method right away, but disabling only clears the
            // flag: the view keeps its wrapped method and filters until setEnabledAndUpdate or the
            // next filterInputs or wrapTransformationMethod result is applied.
            this.enabled = enabled;
            if (enabled) {
                updateTransformation();
            }
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        void setEnabledAndUpdate(boolean enabled) {
            // Applies the new flag to the view at once, so disabling here also unwraps the
            // transformation and strips every emoji filter.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformation(transformationMethod);
        }
    }

    private static class TextViewHelperDisabled extends TextViewHelperBase {
        private final TextViewHelperEnabled enabledHelper;

        TextViewHelperDisabled(TextView textView) {
            this.enabledHelper = new TextViewHelperEnabled(textView);
        }

        /**
         * True while EmojiCompat is not configured. Every method here except isEnabled checks it
         * on each call, so behaviour switches as soon as configuration happens.
         */
        private boolean isEmojiNotLoaded() {
            return !EmojiCompat.isConfigured();
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
            // Before configuration the filters pass through untouched; afterwards the enabled
            // helper adds or removes its filter according to its flag.
            return isEmojiNotLoaded() ? inputFilterArr : this.enabledHelper.filterInputs(inputFilterArr);
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        void setEnabled(boolean enabled) {
            // While not configured, the change is dropped entirely, unlike setEnabledAndUpdate,
            // which still records it.
            if (isEmojiNotLoaded()) {
                return;
            }
            this.enabledHelper.setEnabled(enabled);
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        void setEnabledAndUpdate(boolean enabled) {
            // While not configured, only the flag is stored and the view is left alone, so later
            // filter or transformation calls after configuration use the stored value.
            if (isEmojiNotLoaded()) {
                this.enabledHelper.setEnabledInternal(enabled);
            } else {
                this.enabledHelper.setEnabledAndUpdate(enabled);
            }
        }

        @Override // app.emoji.widget.EmojiTextViewHelper.TextViewHelperBase
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiNotLoaded() ? transformationMethod : this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    static abstract class TextViewHelperBase {
        TextViewHelperBase() {
        }

        abstract InputFilter[] filterInputs(InputFilter[] inputFilterArr);

        public abstract boolean isEnabled();

        abstract void setEnabled(boolean enabled);

        abstract void setEnabledAndUpdate(boolean enabled);

        abstract TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod);
    }
}
