/*
 * Shows a local PDF whose path arrives in the "filePath" argument, loading it into a PDFView each
 * time the view is built. At the same time it requests an interstitial ad and logs a show event.
 */
package com.dramenix.dragonmap.ui.home.ly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ads.core.AdHelper;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.util.analytics.EventTracker;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class LyGuideDetailsFragment extends BaseFragment {
    /**
     * Set once in onCreate from the arguments; stays null when the fragment was created without
     * arguments.
     */
    private String filePath;

    /**
     * Callers must put the file path under the "filePath" key, because onCreate reads only that
     * key.
     */
    public static LyGuideDetailsFragment newInstance(Bundle args) {

        LyGuideDetailsFragment fragment = new LyGuideDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString("filePath");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_guide_details, container, false);
        PDFView pdfView = layout.findViewById(R.id.pdfView);
        // filePath must be non-null here, since new File(null) throws NullPointerException. The
        // option chain ends in load(), which starts rendering the file.
        pdfView.fromFile(new File(filePath))
                .e(true)
                .i(false)
                .d(true)
                .a(0)
                .b(false)
                .g(null)
                .h(null)
                .c(true)
                .load();
        // Runs on every view creation, so a recreated view requests another interstitial and logs
        // another show event.
        AdHelper.showInterstitial(getActivity(), "inter");
        EventTracker.logEvent("e_guide_details_show");
        return layout;
    }
}
