/*
 * Describes what a menu item does: an ActionType, optional category and stream ids, and two
 * tri-state flags for reloading or refreshing the current screen. Instances come from JSON, from
 * createPicked or from a Parcel. They run either through dispatch, which takes its labels from a
 * MenuItem, or through navigate, which may let ActionGate handle a category first. Parsing and
 * parcelling both keep a null flag distinct from false.
 */
package app.menu;

import android.os.Parcel;
import android.os.Parcelable;

import models.CategoryRecord;
import app.util.ObjectUtils;

import com.fenvaza.mallcomm.Helpers.ActionGate;
import com.fenvaza.mallcomm.Helpers.MenuItemHolder;
import com.fenvaza.mallcomm.Helpers.ActionRouter;
import com.fenvaza.mallcomm.Helpers.JsonUtils;
import com.fenvaza.mallcomm.api.managers.ContentManager;

import org.json.JSONObject;

public class MenuAction implements Parcelable {
    public static final Creator<MenuAction> CREATOR = new Creator<MenuAction>() {
        public MenuAction createFromParcel(Parcel in) {
            return new MenuAction(in);
        }

        public MenuAction[] newArray(int size) {
            return new MenuAction[size];
        }
    };
    /**
     * Type NULL, both ids 0 and both flags null.
     */
    public static final MenuAction EMPTY = new MenuAction();
    public int categoryId;
    public int streamId;
    public ActionType type;
    public Boolean reloadCurrent = null;
    public Boolean refreshCurrent = null;

    public static MenuAction createPicked(int categoryId, boolean shouldReloadCurrent, boolean shouldRefreshCurrent) {
        return new MenuAction(ActionType.PICKED).setCategoryId(categoryId).setReloadCurrent(shouldReloadCurrent).setRefreshCurrent(shouldRefreshCurrent);
    }

    public static MenuAction fromJson(JSONObject json) {
        return new MenuAction().parseJson(json);
    }

    private MenuAction setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    private MenuAction setRefreshCurrent(boolean refreshCurrent) {
        this.refreshCurrent = Boolean.valueOf(refreshCurrent);
        return this;
    }

    private MenuAction setReloadCurrent(boolean reloadCurrent) {
        this.reloadCurrent = Boolean.valueOf(reloadCurrent);
        return this;
    }

    public boolean dispatch(MenuItem item, ActionRouter router) {
        // Link items set the router's label and pass no subtitle. Every other item passes its
        // resolved label text as the subtitle, so a "$APP_TITLE$" label arrives already replaced.
        if (item instanceof LinkMenuItem) {
            router.setLabel(item.getActionLabel());
            router.setTitle(item.getTitle());
            return this.type.navigate(new MenuItemHolder(item), router, null, this.categoryId, this.streamId);
        }
        String subtitle = item.getActionLabel().getText();
        router.setTitle(item.getTitle());
        return this.type.navigate(new MenuItemHolder(item), router, subtitle, this.categoryId, this.streamId);
    }

    public boolean navigate(ActionRouter router) {
        // ActionGate is consulted only for a non-zero category with at least one flag set. A flag
        // counts as true only when it equals Boolean.TRUE, so null passes as false. Example:
        // reloadCurrent null and refreshCurrent FALSE still reach the gate as (id, false, false).
        // If the gate returns false, the action falls through to navigateDefault.
        if (this.categoryId != 0) {
            Boolean flag = this.reloadCurrent;
            if (flag == null) {
                flag = this.refreshCurrent;
            }
            if (flag != null) {
                Boolean trueValue = Boolean.TRUE;
                if (ActionGate.getInstance().handleCategory(this.categoryId, trueValue.equals(this.reloadCurrent), trueValue.equals(this.refreshCurrent))) {
                    return true;
                }
            }
        }
        return this.type.navigateDefault(router, null, this.categoryId, this.streamId);
    }

    public int describeContents() {
        return 0;
    }

    public boolean isHomeTarget() {
        // A picked category counts as home when its options say so. An unknown category falls back
        // to the type check, which returns false for PICKED.
        if (this.type == ActionType.PICKED && this.categoryId > 0) {
            CategoryRecord category = ContentManager.getInstance().getCategory(this.categoryId);
            if (category != null && category.getOptions().isHome()) {
                return true;
            }
        }
        return this.type.isHomeLike();
    }

    public boolean equals(Object object) {
        if (!(object instanceof MenuAction)) {
            return false;
        }
        MenuAction o = (MenuAction) object;
        if (!ObjectUtils.equal(this.type, o.type)) {
            return false;
        }
        if (!ObjectUtils.equal(Integer.valueOf(this.categoryId), Integer.valueOf(o.categoryId))) {
            return false;
        }
        if (!ObjectUtils.equal(Integer.valueOf(this.streamId), Integer.valueOf(o.streamId))) {
            return false;
        }
        if (!ObjectUtils.equal(this.reloadCurrent, o.reloadCurrent)) {
            return false;
        }
        if (!ObjectUtils.equal(this.refreshCurrent, o.refreshCurrent)) {
            return false;
        }
        return true;
    }

    public boolean isMoreMenu() {
        return this.type == ActionType.MORE_MENU;
    }

    public MenuAction parseJson(JSONObject root) {
        if (root != null) {
            // The type string comes from JsonUtils.optFirstString over three keys, and fromString
            // turns an unknown or missing name into NULL. The ids accept both spellings, with the
            // underscored key taking priority, and default to 0. A null root leaves the object
            // unchanged.
            this.type = ActionType.fromString(JsonUtils.optFirstString(root, "action_type", "action", "type"));
            this.categoryId = JsonUtils.optInt(root, "category_id", JsonUtils.optInt(root, "categoryid", 0));
            this.streamId = JsonUtils.optInt(root, "stream_id", JsonUtils.optInt(root, "streamid", 0));
            this.reloadCurrent = JsonUtils.optBooleanObject(root, "reload_current");
            this.refreshCurrent = JsonUtils.optBooleanObject(root, "refresh_current");
        }
        return this;
    }

    /**
     * equals also compares the two flags but this hash leaves them out; equal actions still share
     * a hash because the hashed fields are a subset of the compared ones.
     */
    public int hashCode() {
        return ObjectUtils.hash(this.type, Integer.valueOf(this.categoryId), Integer.valueOf(this.streamId));
    }

    public String toString() {
        // PICKED shows its category id, or its stream id when the category is 0. Every other case,
        // including PICKED with both ids 0, falls back to the constant name.
        switch (this.type) {
            case PICKED:
                if (this.categoryId != 0) {
                    return "category " + this.categoryId;
                } else if (this.streamId != 0) {
                    return "stream " + this.streamId;
                }
                break;
        }
        return this.type.name();
    }

    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor: type name, category id, stream id,
        // then reloadCurrent and refreshCurrent.
        out.writeString(this.type.name());
        out.writeInt(this.categoryId);
        out.writeInt(this.streamId);
        String text = "false";
        String result = "null";
        // Flags are written as "true", "false" or "null" so that a null survives the parcel. For
        // example, refreshCurrent null writes "null" and reads back as null.
        out.writeString(this.reloadCurrent == null ? result : this.reloadCurrent.booleanValue() ? "true" : text);
        Boolean refresh = this.refreshCurrent;
        if (refresh != null) {
            if (refresh.booleanValue()) {
                text = "true";
            }
            result = text;
        }
        out.writeString(result);
    }

    private MenuAction() {
        this.type = ActionType.NULL;
    }

    public MenuAction(ActionType type) {
        this.type = ActionType.NULL;
        this.type = type;
    }

    private MenuAction(Parcel in) {
        this.type = ActionType.NULL;
        // An unrecognised type name maps to NULL through fromString instead of failing the
        // unparcel.
        this.type = ActionType.fromString(in.readString());
        this.categoryId = in.readInt();
        this.streamId = in.readInt();
        Boolean refreshValue = null;
        String reload = in.readString();
        // Any string other than "null" becomes a Boolean, which is true only for exactly "true".
        this.reloadCurrent = "null".equals(reload) ? null : Boolean.valueOf("true".equals(reload));
        String refresh = in.readString();
        if (!"null".equals(refresh)) {
            refreshValue = Boolean.valueOf("true".equals(refresh));
        }
        this.refreshCurrent = refreshValue;
    }
}
