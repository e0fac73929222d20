/*
 * Displays a local PDF file. onCreate takes the path from the filePath argument, and onCreateView
 * loads that file into a PDFView, applies a series of configurator settings, shows the "inter" ad
 * placement and logs a show event. Without arguments filePath stays null, and new File(null) then
 * throws NullPointerException.
 */
package com.dramenix.dragonmap.ui.discover.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.manager.ad.AdManager;
import com.dramenix.dragonmap.util.stats.EventTracker;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * 基于 AndroidPdfViewer 的PDF查看实现
 */
public class PdfDetailsFragment extends BaseFragment {

    /**
     * Null when the fragment was created without arguments.
     */
    private String filePath;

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
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pdf_details, container, false);
        PDFView pdfView = rootView.findViewById(R.id.pdfView);

        // Every setting is chained on the Configurator returned for this file before the final
        // call.
        PDFView.Configurator config = pdfView.fromFile(new File(filePath));
        config.e(true);
        config.i(false);
        config.d(true);
        config.a(0);
        config.b(false);
        config.g(null);
        config.h(null);
        config.c(true);

        config.f();

        // Requested each time the view is created, so recreating the view shows the ad again.
        AdManager.show(getActivity(), "inter", null);

        EventTracker.onEvent("e_guide_details_show");

        return rootView;
    }
}
