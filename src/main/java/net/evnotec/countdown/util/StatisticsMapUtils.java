/*
 * Groups Statistics entries by their map key for display.
 */
package net.evnotec.countdown.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.evnotec.countdown.util.planhelp.Statistics;

public class StatisticsMapUtils {
    /**
     * Collects the map's values by key into a TreeMap, so the result is sorted by key. Map keys
     * are already distinct, so the LinkedHashSet step keeps the key list as it is and each list
     * holds one value. Example: {"b"=s1, "a"=s2} gives {"a"=[s2], "b"=[s1]}.
     */
    public static Map<String, List<Statistics>> groupByKey(Map<String, Statistics> statisticsMap) {
        Map<String, List<Statistics>> groupedEvents = new TreeMap<>();
        int groupCount = 0;
        List<String> headers = new ArrayList<>();
        Iterator<Map.Entry<String, Statistics>> iterator = statisticsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            headers.add(iterator.next().getKey());
        }
        Set<String> hashSet = new LinkedHashSet<>();
        hashSet.addAll(headers);
        headers.clear();
        headers.addAll(hashSet);
        groupCount = headers.size();
        // Scans the whole map once per key, so the work grows with the square of the entry count.
        for (int i = 0; i < groupCount; i++) {
            List<Statistics> eventsList = new ArrayList<>();
            Iterator<Map.Entry<String, Statistics>> entryIterator = statisticsMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Statistics> entry = entryIterator.next();
                // An entry with an empty key is not added, so that key still gets a list, but an
                // empty one.
                if (headers.get(i).equals(entry.getKey()) && !"".equals(entry.getKey())) {
                    eventsList.add(entry.getValue());
                }
            }
            groupedEvents.put(headers.get(i), eventsList);
        }
        return groupedEvents;
    }
}
