/*
 * Lets the user draw a map shape by tapping points, then save it through an edit dialog into
 * ShapeCategoryManager. show takes the MapView from args[0], loads the saved shapes, binds the
 * buttons and selects the point type, which creates currentShape through MapShape.create. Map taps
 * add points to currentShape, a radio change replaces it, and the save callback stores it and
 * starts a fresh shape of the same shapeType. exitCollect removes both saved and current shapes
 * from the map and posts PanelClosedEvent; an incoming SearchResultListHolder event swaps the
 * drawn shapes for its results.
 */
package app.overlay;

import app.shape.ShapeCategoryManager;
import app.shape.ShapeEditDialog;
import app.shape.MapShape;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.event.SearchResultListHolder;
import app.event.PanelClosedEvent;

import app.map.SafeAnalytics;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.ui.home.source.tool.shape.MapShapeCollectActivity;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import app.support.AppUtils;

import app.map.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Collects map shapes while the panel is open. show registers this on the EventBus and exitCollect
 * unregisters it, so every open must end in exitCollect to keep the pair matched.
 */
public class ShapeCollectTool extends OverlayPanel implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewGroup panel;
    private ViewGroup container;
    private RadioGroup shapeTypeGroup;
    private MapShape currentShape;
    /**
     * Shapes taken from the manager on show; exit and the search-result event both remove each of
     * them from the map.
     */
    private List<MapShape> savedShapes;
    private MapView mapView;
    private boolean panelVisible;
    private Button undoButton;
    /**
     * Id of the checked radio button, reused to create a fresh shape of the same type after a save
     * or a search-result event.
     */
    int shapeType;

    private void bindViews(ViewGroup view) {
        // The clear, save and undo buttons sit inside info_panel, so hiding the panel hides them
        // too.
        panel = view.findViewById(R.id.info_panel);
        panel.findViewById(R.id.clear_btn).setOnClickListener(this);
        panel.findViewById(R.id.save_btn).setOnClickListener(this);
        undoButton = panel.findViewById(R.id.undo_btn);
        undoButton.setOnClickListener(this);
    }

    private void loadShapes() {
        savedShapes = ShapeCategoryManager.getInstance().getShapes();
        // Passes the manager's current visible category back to setVisibleCategory on each show.
        ShapeCategoryManager.getInstance().setVisibleCategory(ShapeCategoryManager.getInstance().getVisibleCategory());
    }

    private void exitCollect() {
        EventBus.getDefault().unregister(ShapeCollectTool.this);
        for (MapShape shape : savedShapes) {
            shape.onRemove(true);
        }
        if (currentShape != null) {
            currentShape.onRemove(true);
        }
        container.removeAllViews();
        container.setVisibility(View.GONE);
        EventBus.getDefault().post(new PanelClosedEvent());
    }

    private void setPanelVisible(boolean visible) {
        if (visible == panelVisible) {
            return;
        }
        if (visible) {
            // Alpha is set to zero before the view turns visible, so the fade starts from fully
            // transparent.
            panel.setAlpha(0.0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1.0f).setDuration(300).start();
        } else {
            // Visibility becomes GONE only once the fade ends; panelVisible is updated straight
            // away.
            panel.animate().alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    panel.setVisibility(View.GONE);
                }
            }).start();
        }
        panelVisible = visible;
    }

    @Override // OverlayPanel
    public void show(ViewGroup viewGroup, Object[] args) {
        EventBus.getDefault().register(this);
        this.container = viewGroup;
        // args[0] must be a MapView; shapes created later are drawn on it.
        mapView = (MapView) args[0];
        SafeAnalytics.onEvent("e_map_ruler_show");
        viewGroup.removeAllViews();
        ViewGroup panelView = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shape_collect_panel, null, false);
        viewGroup.addView(panelView);
        viewGroup.setVisibility(View.VISIBLE);
        loadShapes();
        bindViews(panelView);
        shapeTypeGroup = panelView.findViewById(R.id.shape_type_group);
        shapeTypeGroup.setOnCheckedChangeListener(this);
        // Selecting the point type here means a shape exists before the first map tap; it needs
        // mapView, set just above.
        onCheckedChanged(null, R.id.tb_point);
        panelView.findViewById(R.id.exit_btn).setOnClickListener(this);
        panelView.findViewById(R.id.go_saved_btn).setOnClickListener(this);
        // A long hint toast is shown each time the panel opens.
        ToastHelper.makeText(App.getInstance(), "点击地图任意地方，开始测绘", Toast.LENGTH_LONG).show();
    }

    @Override // OverlayPanel
    public boolean onKey(int keyCode, KeyEvent event) {
        exitCollect();
        return true;
    }

    @Override // OverlayPanel
    public void onMapClick(Point point) {
        if (currentShape == null) {
            // Without a current shape, the tap only shows an error toast and adds no point.
            ToastHelper.makeText(App.getInstance(), R.string.shape_type_error, Toast.LENGTH_SHORT).show();
            return;
        }
        currentShape.addPoint(point);
        // After the first point, undo becomes enabled and the panel appears.
        undoButton.setEnabled(currentShape.getPointCount() > 0);
        setPanelVisible(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        this.shapeType = checkedId;
        // Changing the type removes the old shape from the map, so unsaved points are lost.
        if (currentShape != null) {
            currentShape.onRemove(true);
        }
        currentShape = MapShape.create(checkedId, mapView);
        setPanelVisible(false);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.clear_btn) {
            setPanelVisible(false);
            // Clear keeps the same shape object but removes it from the map and empties its point
            // list, so later taps build on it again.
            currentShape.onRemove(false);
            currentShape.getPoints().clear();
        } else if (id == R.id.undo_btn) {
            if (currentShape.getPointCount() > 0) {
                currentShape.removeLastPoint();
            }
            // When the last point is undone, the undo button is disabled until another point is
            // added.
            view.setEnabled(currentShape.getPointCount() > 0);
        } else if (id == R.id.save_btn) {
            // Only a valid current shape opens the dialog; otherwise the tap does nothing.
            if (currentShape != null && currentShape.isValid()) {
                ShapeEditDialog.show((FragmentActivity) AppUtils.getActivityFromView(container), currentShape, new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        currentShape.redraw();
                        ShapeCategoryManager.getInstance().addShape(currentShape);
                        ShapeCollectTool shapeCollectTool = ShapeCollectTool.this;
                        // A new shape replaces the saved one, so further taps no longer change the
                        // shape handed to the manager.
                        shapeCollectTool.currentShape = MapShape.create(shapeCollectTool.shapeType, mapView);
                        setPanelVisible(false);
                    }
                });
            }
        } else if (id == R.id.exit_btn) {
            exitCollect();
        } else if (id == R.id.go_saved_btn) {
            MapShapeCollectActivity.start(AppUtils.getActivityFromView(container));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCollectShapeEvent(SearchResultListHolder event) {
        for (MapShape shape : savedShapes) {
            shape.onRemove(true);
        }
        if (currentShape != null) {
            currentShape.onRemove(true);
            // The current shape is recreated empty only if one existed; otherwise it stays null.
            currentShape = MapShape.create(shapeType, mapView);
        }
        for (MapShape shape : event.results) {
            // Each result is bound to this panel's MapView before it is drawn.
            shape.initialize(mapView);
            shape.redraw();
        }
    }
}
