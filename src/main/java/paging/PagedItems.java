package paging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import events.ActionEvent;

import models.CategoryRecord;

/**
 * A pager over screens; each page is built from the source only when the pager asks for it, and
 * the pager opens at the source's current index.
 */
public class PagedItems extends ActionEvent {

    public interface Source {
        int getCurrentIndex();
        ActionEvent getItem(int index);
        int getCount();
    }

    private final Source source;

    public PagedItems(CategoryRecord category, String action, Source source) {
        super(category, action);
        this.source = source;
    }

    public static ActionEvent create(CategoryRecord category, String action, Source source) {
        return new PagedItems(category, action, source);
    }

    /**
     * For item pages, which carry their own category id and need no action.
     */
    public static ActionEvent create(CategoryRecord category, int categoryId, Source source) {
        return new PagedItems(category, null, source);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = new ViewPager(inflater.getContext());
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return source.getItem(position);
            }

            @Override
            public int getCount() {
                return source.getCount();
            }
        });
        pager.setCurrentItem(source.getCurrentIndex(), false);
        return pager;
    }
}
