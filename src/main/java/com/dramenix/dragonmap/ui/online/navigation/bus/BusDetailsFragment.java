/*
 * Shows the detail page for one transit route. `onCreate` reads the route from the "params_data"
 * argument and builds the step list with an empty step added at each end. `onCreateView` then sets
 * the toolbar, writes a title with the duration and distance, and hands the step list to
 * `BusDetailsAdapter`. `onCreateView` depends on `onCreate` having set both `routeLine` and
 * `steps`.
 */
package com.dramenix.dragonmap.ui.online.navigation.bus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.common.ui.BaseFragment;
import com.dramenix.dragonmap.common.ui.CommonActivity;
import com.dramenix.dragonmap.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class BusDetailsFragment extends BaseFragment {

    private TransitRouteLine routeLine;
    private List<TransitRouteLine.TransitStep> steps;

    private ViewGroup rootView;

    /**
     * Casts the host to `CommonActivity` and turns on the up arrow. This needs a host of that type
     * with a support action bar.
     */
    private void setupToolbar() {
        setToolbarTitle(R.string.txt_bus_details);
        //noinspection ConstantConditions
        ((CommonActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The bundle has to carry the parcelable route under "params_data", which is the key
     * `onCreate` reads.
     */
    public static BusDetailsFragment newInstance(Bundle args) {
        BusDetailsFragment fragment = new BusDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            routeLine = getArguments().getParcelable("params_data");
        }

        Analytics.onEvent("e_bus_details");

        // 首尾各加一个空步骤，分别显示起点和终点
        steps = new ArrayList<>();
        // The padded list has two more rows than the route has steps: a route of 3 steps gives 5
        // rows. `BusDetailsAdapter` relies on the first and last of these being the endpoints.
        TransitRouteLine.TransitStep transitStep = new TransitRouteLine.TransitStep();
        steps.add(transitStep);
        steps.addAll(routeLine.getAllStep());
        steps.add(new TransitRouteLine.TransitStep());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bus_details, container, false);

        setupToolbar();

        TextView txtTitle = rootView.findViewById(R.id.txt_route_title);
        StringBuilder routeTitle = new StringBuilder();

        // Same arithmetic as the list cards, but the hour form also ends in "分钟". For example,
        // 3720 seconds and 5500 meters give the title "1小时2分钟 (5.5公里)".
        int duration = routeLine.getDuration();

        int duration_hour = duration / 3600;
        if (duration_hour == 0) {
            routeTitle.append(duration / 60);
            routeTitle.append("分钟");
        } else {
            routeTitle.append(duration_hour);
            routeTitle.append("小时");
            routeTitle.append((duration % 3600) / 60);
            routeTitle.append("分钟");
        }

        routeTitle.append(" (");
        int distance = routeLine.getDistance();
        int km = distance / 1000;
        if (km == 0) {
            routeTitle.append(distance);
            routeTitle.append("米");
        } else {
            routeTitle.append(String.format("%.1f", (float) distance / 1000));
            routeTitle.append("公里");
        }

        routeTitle.append(")");

        txtTitle.setText(routeTitle);

        // The adapter receives the same list built in `onCreate`.
        RecyclerView stepsView = rootView.findViewById(R.id.recyclerview_steps);
        stepsView.setLayoutManager(new LinearLayoutManager(getContext()));
        stepsView.setAdapter(new BusDetailsAdapter(steps));

        return rootView;
    }


}
