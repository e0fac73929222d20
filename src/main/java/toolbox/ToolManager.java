/*
 * Holds the app's single ToolManager, created on first use. The fixed tool catalogue is built in
 * the constructor as four ToolCategory lists, and the history ids are read back from preferences
 * at that point. findTool maps a history id to a Tool from the catalogue, getHistoryCategory uses
 * it to build the recents category, and addHistory and clearHistory rewrite the stored string
 * after every change.
 */
package toolbox;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;

import com.dramenix.dragonmap.App;
import com.dramenix.dragonmap.R;
import com.dramenix.dragonmap.model.tool.Tool;
import com.dramenix.dragonmap.model.tool.ToolCategory;
import com.dramenix.dragonmap.util.base.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import event.AddToolHistoryEvent;

/**
 * Keeps the tool list (by category) and the recently used tools. The history is a list of tool
 * ids, newest first, kept in PrefsUtils under KEY_HISTORY; each change posts AddToolHistoryEvent.
 */
public class ToolManager {
    private static final String KEY_HISTORY = "tool_history";
    /**
     * addHistory trims the history to this many ids, dropping the oldest from the tail.
     */
    private static final int MAX_HISTORY = 12;
    private static ToolManager instance;

    private final List<ToolCategory> categories = new ArrayList<>();
    /**
     * Tool ids, newest first; the list is also returned to callers as-is by getHistoryList.
     */
    private final List<Integer> historyList = new ArrayList<>();

    private ToolManager() {
        List<Tool> travel = new ArrayList<>();
        travel.add(new Tool(Tool.TOOL_MY_MAP));
        travel.add(new Tool(Tool.TOOL_ZNZ));
        travel.add(new Tool(Tool.TOOL_ELEVATION));
        travel.add(new Tool(Tool.TOOL_JWD_CONVERT));
        travel.add(new Tool(Tool.TOOL_CITY));
        travel.add(new Tool(Tool.TOOL_GSQY));
        travel.add(new Tool(Tool.TOOL_LPXJ));
        List<Tool> common = new ArrayList<>();
        common.add(new Tool(Tool.TOOL_CZ));
        common.add(new Tool(Tool.TOOL_SDT));
        common.add(new Tool(Tool.TOOL_LED));
        common.add(new Tool(Tool.TOOL_DATE_CALC));
        common.add(new Tool(Tool.TOOL_MSDM));
        common.add(new Tool(Tool.TOOL_QSCH));
        common.add(new Tool(Tool.TOOL_GOOGLE_FY, true));
        List<Tool> image = new ArrayList<>();
        image.add(new Tool(Tool.TOOL_TPSY));
        image.add(new Tool(Tool.TOOL_TPZHB));
        image.add(new Tool(Tool.TOOL_TPZSM));
        image.add(new Tool(Tool.TOOL_SIMPLE_DRAW));
        List<Tool> other = new ArrayList<>();
        other.add(new Tool(Tool.TOOL_QQ_FRIEND));
        other.add(new Tool(Tool.TOOL_T_DOG));
        other.add(new Tool(Tool.TOOL_ZFB_MUSIC));
        categories.add(new ToolCategory(R.drawable.ic_tool_category, R.string.tool_cname_cxgj, Color.parseColor("#2196F3"), travel));
        categories.add(new ToolCategory(R.drawable.ic_tool_category, R.string.tool_cname_cygj, Color.parseColor("#4CAF50"), common));
        categories.add(new ToolCategory(R.drawable.ic_tool_category, R.string.tool_cname_tpgj, Color.parseColor("#FF9800"), image));
        categories.add(new ToolCategory(R.drawable.ic_tool_category, R.string.tool_cname_qtgj, Color.parseColor("#9C27B0"), other));
        // The stored value is ids joined by commas, such as "5,3,7". Entries that fail to parse as
        // int are skipped, so a damaged value loses only those entries.
        String saved = PrefsUtils.getString3(App.getInstance(), KEY_HISTORY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String id : saved.split(",")) {
                try {
                    historyList.add(Integer.parseInt(id));
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    /**
     * Synchronized so two threads calling at once still get one instance; the constructor uses
     * App.getInstance(), so the app must already be set up.
     */
    public static synchronized ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers alter the catalogue everyone
     * sees.
     */
    public List<ToolCategory> getCategories() {
        return categories;
    }

    public List<Integer> getHistoryList() {
        return historyList;
    }

    /**
     * The recently used tools as one category, newest first; null when there is no history.
     */
    public ToolCategory getHistoryCategory() {
        if (historyList.isEmpty()) {
            return null;
        }
        List<Tool> tools = new ArrayList<>();
        // Ids with no tool in the catalogue are left out, so the category can hold fewer tools
        // than the history has ids, or none.
        for (int id : historyList) {
            Tool tool = findTool(id);
            if (tool != null) {
                tools.add(tool);
            }
        }
        return new ToolCategory(R.drawable.ic_tool_category, R.string.tool_history, Color.parseColor("#2196F3"), tools);
    }

    /**
     * Linear scan over every category; the first match wins, and the result is null for an unknown
     * id.
     */
    public Tool findTool(int id) {
        for (ToolCategory category : categories) {
            for (Tool tool : category.getToolList()) {
                if (tool.getId() == id) {
                    return tool;
                }
            }
        }
        return null;
    }

    /**
     * Moves the tool to the head of the history, keeps it and tells ToolMainFragment.
     */
    public void addHistory(int id) {
        // Integer.valueOf makes this remove the element equal to id; remove(int) would remove by
        // index instead. History [3,5,7] plus 5 becomes [3,7], then [5,3,7].
        historyList.remove(Integer.valueOf(id));
        historyList.add(0, id);
        while (historyList.size() > MAX_HISTORY) {
            historyList.remove(historyList.size() - 1);
        }
        save();
        EventBus.getDefault().post(new AddToolHistoryEvent(id));
    }

    /**
     * Empties the list and the stored value, and posts no event.
     */
    public void clearHistory() {
        historyList.clear();
        save();
    }

    /**
     * Counts every tool in every category; with the lists built above this is 7+7+4+3 = 21.
     */
    public int getToolCount() {
        int count = 0;
        for (ToolCategory category : categories) {
            count += category.getToolList().size();
        }
        return count;
    }

    public String getHintText() {
        return App.getInstance().getString(R.string.tool_hint, getToolCount());
    }

    /**
     * Shows the hint (the number of tools) as the subtitle of the tools hub's action bar.
     */
    public void bindActionBar(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setSubtitle(getHintText());
        }
    }

    private void save() {
        // Saves the ids in list order, comma-joined, which is the format the constructor parses
        // back.
        PrefsUtils.putString2(App.getInstance(), KEY_HISTORY, TextUtils.join(",", historyList));
    }
}
