package com.v6;

import com.melvetix.common.base.BasicFragment;

/** A v6 page with a title; set it in the constructor or newInstance. */
public class BaseFragment<A extends BaseActivity> extends BasicFragment {
    private String title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }
}
