/*
 * Process-wide holder of the list of map tile sources and the index of the selected one.
 * getSources builds the list on first use: built-in defaults first, then user sources read as JSON
 * from a file, and only the non-default ones are written back. The selected index is kept in
 * preferences. saveSource and removeSource update the list, persist it and post EventBus events
 * that displays listen for.
 */
package com.dramenix.dragonmap.ui.home.source;

import app.event.OtherMapSourceHolder;
import app.event.OtherSourceChangedEvent;

import app.util.file.StreamUtils;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.model.online.OtherMapSource;
import com.dramenix.dragonmap.util.base.PrefsUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
控制部分
 */


public class OtherSourceManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile OtherSourceManager instance;

    private File sourceFile;
    private final String checkedKey = "key_other_checked_position";
    private int checkedPosition;
    private List<OtherMapSource> sources;

    private OtherSourceManager() {

        this.sourceFile = new File(App.getInstance().getFilesDir(), "other_source.txt");
        // Stored as a long in preferences and narrowed to int here.
        checkedPosition = (int) PrefsUtils.getLong2(App.getInstance(), checkedKey, 0L);
    }

    public static OtherSourceManager getInstance() {
        if (instance == null) {
            synchronized (OtherSourceManager.class) {
                if (instance == null) {
                    instance = new OtherSourceManager();
                }
            }
        }
        return instance;
    }

    private void saveSources() {
        if (sources == null) {
            return;
        }
        try {
            List<OtherMapSource> temp = new ArrayList<>();
            for (OtherMapSource source : sources) {
                if (!source.isDefault()) {
                    temp.add(source);
                }
            }
            String json = new Gson().toJson(temp);
            // Each save overwrites the whole file with the current non-default sources.
            StreamUtils.writeString(json, new FileOutputStream(sourceFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the loaded list directly, so getSources must have run first. A source whose id matches
     * an existing one is copied into it in place, keeping its index; otherwise it is appended.
     */
    public void saveSource(OtherMapSource source) {
        OtherMapSource target = null;
        for (int i = 0; i < sources.size(); i++) {
            OtherMapSource s = sources.get(i);
            if (s.getId().equals(source.getId())) {
                target = s;
                break;
            }
        }
        if (target == null) {
            sources.add(source);
        } else {
            target.copyFrom(source);
        }
        saveSources();
        // Posted with the caller's object even when an existing entry was updated.
        EventBus.getDefault().post(new OtherMapSourceHolder(source));
    }

    public void removeSource(OtherMapSource source) {
        int targetIndex = -1;
        for (int i = 0; i < sources.size(); i++) {
            OtherMapSource s = sources.get(i);
            if (s.getId().equals(source.getId())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex >= 0) {
            sources.remove(targetIndex);
            // Removing a source before the checked one shifts the checked index down with it.
            // Removing the checked source announces the change.
            boolean checkedChanged = targetIndex == checkedPosition;
            // For example, with index 3 checked and index 1 removed, the checked index becomes 2.
            // If the checked source itself is removed and the index is still in range, the index
            // stays and now points at the next source.
            if (targetIndex < checkedPosition) {
                OtherSourceManager.getInstance().setCheckedPosition(checkedPosition - 1);
            }
            // If the checked index is now out of range, it resets to 0 and announces the change.
            // With 3 sources, checked 2, removing the checked one resets it to 0.
            if (checkedPosition >= sources.size()) {
                OtherSourceManager.getInstance().setCheckedPosition(0);
                checkedChanged = true;
            }
            if (checkedChanged) {
                EventBus.getDefault().post(new OtherSourceChangedEvent());
            }
            saveSources();
            EventBus.getDefault().post(new OtherMapSourceHolder(source));
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public OtherMapSource getCurrent() {
        int position = getCheckedPosition();
        // An out-of-range stored index falls back to the first source.
        if (position >= getSources().size()) {
            position = 0;
        }
        return getSources().get(position);
    }

    public List<OtherMapSource> getSources() {
        if (sources == null) {
            sources = new ArrayList<>();
            sources.addAll(OtherMapSource.createDefaultMapSource());
            // A missing file leaves only the defaults; a read or parse failure is printed and also
            // leaves only the defaults.
            if (sourceFile.isFile()) {
                try {
                    sources.addAll(new Gson().fromJson(StreamUtils.readString(new FileInputStream(sourceFile), "UTF-8"), new TypeToken<ArrayList<OtherMapSource>>() {
                    }.getType()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sources;
    }

    public void setCheckedPosition(int position) {
        this.checkedPosition = position;
        // The position is not range-checked here; getCurrent handles values past the end.
        PrefsUtils.putLong2(App.getInstance(), checkedKey, position);
    }
}
