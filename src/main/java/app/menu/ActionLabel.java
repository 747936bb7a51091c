/*
 * Holds a menu label text with an optional subtitle. The text may be the placeholder
 * "$APP_TITLE$", which getText and hasText replace with a string resource from the application.
 * equals and hashCode compare the stored raw values.
 */
package app.menu;

import app.util.ObjectUtils;

import com.fenvaza.mallcomm.MallcommApplication;

public class ActionLabel {
    private String subtitle;
    private String text;

    public static String resolveText(String text) {
        // Only an exact match of the placeholder is replaced; null and any other text come back
        // unchanged.
        return (text == null || !text.equals("$APP_TITLE$")) ? text : MallcommApplication.getInstance().getString(2131886224);
    }

    public ActionLabel(String text) {
        this.text = text;
        this.subtitle = null;
    }

    public ActionLabel(String text, String subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }

    public static ActionLabel empty() {
        return new ActionLabel(null, null);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getText() {
        return resolveText(this.text);
    }

    public boolean hasSubtitle() {
        String value = this.subtitle;
        // An empty subtitle counts the same as a missing one.
        return value != null && value.length() > 0;
    }

    public boolean equals(Object object) {
        if (!(object instanceof ActionLabel)) {
            return false;
        }
        ActionLabel o = (ActionLabel) object;
        if (!ObjectUtils.equal(this.text, o.text)) {
            return false;
        }
        if (!ObjectUtils.equal(this.subtitle, o.subtitle)) {
            return false;
        }
        return true;
    }

    public boolean hasText() {
        // Checks the resolved text, so a placeholder label has text whenever the resource string
        // it resolves to is non-empty.
        String resolved = getText();
        return resolved != null && resolved.length() > 0;
    }

    public int hashCode() {
        return ObjectUtils.hash(this.text, this.subtitle);
    }
}
