/*
 * A process-wide singleton that owns the in-memory list of map shapes and the list of category
 * names. When it is first created, shapes are loaded from MapShapeDao, categories from
 * SettingsStore and the visible category from preferences. Category edits are saved through
 * SettingsStore right away, while shape changes go through MapShapeDao: adds on the calling
 * thread, deletes and category moves on an RxJava io thread with callbacks on the main thread. The
 * category "全部" (all) works as the catch-all: it is seeded when no categories are stored, counts
 * every shape in labels and visibility, and receives shapes that are removed without being
 * destroyed.
 */
package app.shape;

import android.widget.Toast;

import app.event.SearchResultListHolder;
import app.map.ToastHelper;
import app.settings.SettingsStore;
import app.storage.MapShapeDao;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.common.SimpleObserver;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeCategoryManager {
    /**
     * volatile so the double-checked lazy init in getInstance() publishes a fully built manager.
     */
    private static volatile ShapeCategoryManager instance;
    private List<MapShape> shapes;
    private List<String> categories;
    private final String categoryListKey = "key_shape_category_list";
    private String visibleCategory;

    private ShapeCategoryManager() {
        shapes = MapShapeDao.getInstance(App.getInstance()).loadShapes();
        categories = SettingsStore.getStringList(categoryListKey);
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // Seeds "全部" when nothing is stored, so a fresh list always starts with it.
        if (categories.size() == 0) {
            categories.add("全部");
        }
        // Falls back to "全部" when no visible category was saved.
        this.visibleCategory = PrefsUtils.getString3(App.getInstance(), "key_shape_cur_visible_category", "全部");
    }

    public static ShapeCategoryManager getInstance() {
        if (instance == null) {
            synchronized (ShapeCategoryManager.class) {
                if (instance == null) {
                    instance = new ShapeCategoryManager();
                }
            }
        }
        return instance;
    }

    public boolean addCategory(String name) {
        // A duplicate name is rejected with false and nothing is saved.
        if (categories.contains(name)) {
            return false;
        }
        categories.add(name);
        SettingsStore.saveStringList(categories, categoryListKey);
        return true;
    }

    public void addCategories(List<String> categories) {
        if (categories == null || categories.size() == 0) {
            return;
        }
        // Skips names already present, including repeats within the given list, since each add is
        // seen by later checks; a single save covers the whole batch.
        for (String category : categories) {
            if (this.categories.contains(category)) {
                continue;
            }
            this.categories.add(category);
        }

        SettingsStore.saveStringList(this.categories, categoryListKey);
    }

    public void addShape(MapShape shape) {
        // Saved synchronously on the calling thread, unlike deletes and category moves.
        getShapes().add(shape);
        MapShapeDao.getInstance(App.getInstance()).saveShape(shape);
        ToastHelper.makeText(App.getInstance(), R.string.shape_add_success, Toast.LENGTH_LONG).show();
    }


    public void clearShapes() {
        // Each shape releases its map annotations before the list is emptied; the database is not
        // touched here.
        for (MapShape shape : getShapes()) {
            shape.onRemove(true);
        }
        getShapes().clear();
    }

    public void deleteShapes(boolean destroy, List<MapShape> shapes, Runnable callback) {
        if (destroy) {
            for (MapShape selectedShape : shapes) {
                // Shapes match by stamp, not identity; if several share a stamp, the last one in
                // the list is removed.
                int index = -1;
                for (int i = 0; i < this.shapes.size(); i++) {
                    MapShape shape = this.shapes.get(i);
                    if (selectedShape.getStamp().equals(shape.getStamp())) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    MapShape shape = this.shapes.remove(index);
                    // Removal from memory and from the map happens at once, before the database
                    // delete below runs.
                    shape.onRemove(true);
                }
            }

            // Deletes every passed shape from the database on an io thread, then runs the callback
            // on the main thread; the just("") item only starts the work.
            io.reactivex.Observable.just("")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(input -> deleteFromDb(shapes, input))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<Boolean>() {

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (callback != null) {
                                callback.run();
                            }
                        }


                        @Override
                        public void onError(Throwable e) {

                        }
                    });

        } else {
            // Without destroy the shapes are kept but moved back to "全部".
            moveShapesToCategory(shapes, "全部", callback);
        }
    }


    public List<String> getCategories() {
        return categories;
    }

    public List<String> getCategoryLabels() {
        List<String> categoryLabels = new ArrayList<>();
        List<String> categories = getInstance().getCategories();
        for (String name : categories) {
            // The label is the name followed by a shape count, e.g. "全部(12)" counting every shape,
            // or "Name(3)" for a category holding three shapes.
            String label = name
                    + "(" + ("全部".equals(name) ? shapes.size()
                    : getShapesByCategory(name).size()) + ")";
            categoryLabels.add(label);
        }
        return categoryLabels;
    }

    public String getVisibleCategory() {
        return visibleCategory;
    }

    public int getVisibleCategoryIndex() {
        // Both "都不显示" and "全部" map to index 0; any other name gives its position in the list, or
        // -1 if it is no longer there.
        if ("都不显示".equals(visibleCategory) || "全部".equals(visibleCategory)) {
            return 0;
        }
        return getCategories().indexOf(visibleCategory);
    }

    private static Boolean saveToDb(List<MapShape> shapes, String trigger) throws Exception {
        for (MapShape shape : shapes) {
            MapShapeDao.getInstance(App.getInstance()).saveShape(shape);
        }
        return true;
    }

    private static Boolean deleteFromDb(List<MapShape> shapes, String trigger) throws Exception {
        for (MapShape shape : shapes) {
            MapShapeDao.getInstance(App.getInstance()).deleteShape(shape.getStamp());
        }
        return true;
    }

    public List<MapShape> getShapes() {
        return shapes;
    }

    /**
     * Uses an exact string match on each shape's category.
     */
    public List<MapShape> getShapesByCategory(String category) {
        List<MapShape> shapes = new ArrayList<>();
        for (MapShape shape : this.shapes) {
            if (category.equals(shape.getCategory())) {
                shapes.add(shape);
            }
        }
        return shapes;
    }

    public void removeCategory(String name) {
        // Only the name is removed; shapes keep their category value.
        int index = categories.indexOf(name);
        if (index >= 0) {
            categories.remove(index);
            SettingsStore.saveStringList(categories, categoryListKey);
        }
    }

    public void setVisibleCategory(String visibleCategory) {
        this.visibleCategory = visibleCategory;
        PrefsUtils.putString2(App.getInstance(), "key_shape_cur_visible_category", this.visibleCategory);

        List<MapShape> fakeList = new ArrayList<>();
        // In "全部" mode every shape is posted; any other value, "都不显示" included, keeps only shapes
        // whose category equals it.
        boolean allMode = "全部".equals(this.visibleCategory);

        for (int i = 0; i < getShapes().size(); i++) {
            MapShape shape = getShapes().get(i);
            if (!allMode) {
                if (visibleCategory.equals(shape.getCategory())) {
                    fakeList.add(shape);
                }
            } else {
                fakeList.add(shape);
            }
        }
        // Subscribers receive the filtered list through the default EventBus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new SearchResultListHolder(fakeList));
    }

    public void moveShapesToCategory(List<MapShape> shapes, String category, Runnable r) {
        for (MapShape selectedShape : shapes) {
            // Categories change in memory at once; the save below runs later on an io thread, and
            // the callback runs on the main thread once every shape has been saved.
            selectedShape.setCategory(category);
        }

        io.reactivex.Observable.just("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(input -> {
                    return saveToDb(shapes, input);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Boolean>() {

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (r != null) {
                            r.run();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
