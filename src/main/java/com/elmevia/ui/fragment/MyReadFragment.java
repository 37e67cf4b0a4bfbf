package com.elmevia.ui.fragment;

/**
 * Page 1 of My DIY: the saved recordings (SaveRingDao type "1"), shown and edited as MyCutFragment
 * shows the cuts; its bottom button opens the recorder.
 */
public class MyReadFragment extends MyCutFragment {

    @Override
    protected int getIndex() {
        return 1;
    }
}
