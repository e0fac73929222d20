package tools;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

/**
 * Texts of a bus route row: distance, duration and the lines taken ("332路 > 地铁4号线").
 */
public class RouteFormatter {

    /** "850米" under a kilometre, else "1.5公里". */
    public static String formatDistance(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        return String.format("%.1f公里", meters / 1000f);
    }

    /** "25分钟" under an hour, else "1小时5分钟". */
    public static String formatDuration(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        return hour == 0 ? minute + "分钟" : hour + "小时" + minute + "分钟";
    }

    public static String describe(BusPath path) {
        StringBuilder sb = new StringBuilder();
        for (BusStep step : path.getSteps()) {
            String name = null;
            if (step.getBusLines() != null && step.getBusLines().size() > 0) {
                RouteBusLineItem line = step.getBusLines().get(0);
                name = line.getBusLineName();
                // AMap names lines "332路(动物园--北宫门)": the part before the bracket is shown.
                int bracket = name == null ? -1 : name.indexOf('(');
                if (bracket > 0) {
                    name = name.substring(0, bracket);
                }
            } else if (step.getRailway() != null) {
                name = step.getRailway().getName();
            }
            if (name != null) {
                if (sb.length() > 0) {
                    sb.append(" > ");
                }
                sb.append(name);
            }
        }
        return sb.length() == 0 ? "步行" : sb.toString();
    }
}
