/*
 * Shows one transit route in detail. launch puts the route line into the intent. onCreate reads it
 * back, writes a time-and-distance summary into the top card, and lists the steps. The step list
 * gets an empty step at each end so BusDetailsAdapter can draw a start row and an end row around
 * the real steps.
 */
package com.selbetor.bdmapnavi.navigation.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.search.route.TransitRouteLine;
import com.dramenix.dragonmap.R;

import java.util.ArrayList;
import java.util.List;

public class BusDetailsActivity extends AppCompatActivity {
    private TransitRouteLine routeLine;
    private List<TransitRouteLine.TransitStep> steps;


    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout and
     * the up indicator is set on the action bar that setSupportActionBar installs.
     */
    private void initToolbar() {
        setTitle(R.string.a);
        setSupportActionBar((Toolbar) findViewById(R.id.b));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.b);
    }

    public static void launch(Context context, TransitRouteLine routeLine) {
        Intent intent = new Intent(context, BusDetailsActivity.class);
        // Passed as a Parcelable extra under "routeLine", the same key onCreate reads.
        intent.putExtra("routeLine", routeLine);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Draws the layout under the status bar with dark status bar icons, only on API 23
                // and later where the light status bar flag exists.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getIntent() != null) {
            routeLine = getIntent().getParcelableExtra("routeLine");
        }

        // The empty steps at the first and last index are placeholders that the adapter shows as
        // start and end rows, so n real steps give n + 2 items.
        steps = new ArrayList<>();
        steps.add(new TransitRouteLine.TransitStep());
        steps.addAll(routeLine.getAllStep());
        steps.add(new TransitRouteLine.TransitStep());

        setContentView(R.layout.a);
        initToolbar();

        TextView cardSummaryView = findViewById(R.id.M);
        StringBuilder builder = new StringBuilder();
        // Uses the same conversion as the route cards, but the hours case ends in "分钟": 3900 s and
        // 2345 m give "1小时5分钟 (2.3公里)".
        int duration = routeLine.getDuration();
        int hour = duration / 3600;
        if (hour == 0) {
            builder.append(duration / 60);
            builder.append("分钟");
        } else {
            builder.append(hour);
            builder.append("小时");
            builder.append((duration % 3600) / 60);
            builder.append("分钟");
        }
        builder.append(" (");
        int distance = routeLine.getDistance();
        if ((distance / 1000) == 0) {
            builder.append(distance);
            builder.append("米");
        } else {
            builder.append(String.format("%.1f", distance / 1000f));
            builder.append("公里");
        }
        builder.append(")");
        cardSummaryView.setText(builder);

        RecyclerView recyclerView = findViewById(R.id.E);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BusDetailsAdapter(steps));
    }
}
