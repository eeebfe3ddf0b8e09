/*
 * Loads layout groups from a raw resource, makes one group active, and exposes that group's
 * "properties" and "resources" dictionaries. From every resource entry it also builds combined
 * file and metadata maps, and it tells registered listeners when the active group changes. The
 * static blocks run in textual order, so build info is read before the default layout is built and
 * can be stamped into each of its groups. Both blocks need the ConcreteApplication instance to
 * exist when the class is first loaded. selectLayout scores every group's "groupinfo" against
 * wanted values and activates the best one.
 */
package com.welronix.system.layout;

import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.PropertyList;
import com.welronix.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Provides access to resources in a layout.  Sets of resources may be defined for various layouts;
// one set of definitions is selected based on which layout is currently in use.
public class Layout extends LayoutDictionary {

    /**
     * Called after the active dictionary has been replaced, with the one it replaced.
     */
    public static interface LayoutListener {
        public void layoutChanged(LayoutDictionary oldLayout);
    }

    private static class LayoutPropertyList extends PropertyList {

        public LayoutPropertyList(InputStream input) throws IOException {
            super(input);
        }

        /**
         * Makes every dictionary the parser builds a LayoutDictionary, which is why the casts on
         * parsed values below succeed.
         */
        @Override
        protected Hashtable<String, Object> makeHashtableOfCapacity(int capacity) {
            return new LayoutDictionary(capacity);
        }

    }

    private static final long serialVersionUID = 1L;

    private static LayoutDictionary buildInfo;

    static {
        Resources res = ConcreteApplication.getConcreteApplication().getApplicationContext().getResources();
        InputStream input = null;
        try {
            input = res.openRawResource(res.getIdentifier(
                    "build", "raw", ConcreteApplication.getConcreteApplication().getPackage()));
            buildInfo = (LayoutDictionary)new LayoutPropertyList(input).getRootObject();
        } catch(Exception e) {
            System.err.println("Illegal or missing build file: " + e);
            System.err.println("No build information will be available.");
        }
        // input is still null when openRawResource itself threw, so there is nothing to close.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                // Failures while closing are ignored.
            }
        }
    }

    public static LayoutDictionary getBuild() {
        return buildInfo;
    }

    public static String getBuildName(String def) {
        // With no build info loaded, def is used directly. The result is interned, so equal names
        // are the same String instance.
        String ret = buildInfo != null ? buildInfo.getString("buildname", def) : def;
        return ret != null ? ret.intern() : null;
    }

    private static Layout defaultLayout;

    static {
        try {
            // If the "layout" file is missing or invalid, the fallback has a single empty group,
            // so defaultLayout is still set.
            defaultLayout = new Layout();
        } catch(Exception e) {
            System.err.println("Illegal or missing layout file: " + e);
            System.err.println("No layout information will be available.");
            defaultLayout = new Layout(new LayoutDictionary[] {
                    new LayoutDictionary()
                });
        }
    }

    public static Layout getDefaultLayout() {
        return defaultLayout;
    }

    public static LayoutDictionary getDefaultProperties() {
        return defaultLayout.properties;
    }

    public static LayoutDictionary getDefaultResources() {
        return defaultLayout.resources;
    }

    /**
     * Each activation builds new universal map objects, so a reference fetched earlier keeps the
     * previous layout's contents.
     */
    public static LayoutDictionary getUniversalFileMap() {
        return defaultLayout.universalFileMap;
    }

    public static LayoutDictionary getUniversalMetadataMap() {
        return defaultLayout.universalMetadataMap;
    }

    protected Layout() throws IOException {
        this("layout");
    }

    public Layout(String filename) throws IOException {
        // Layout's own table is left empty; get reads from the active group instead.
        super(0);
        Resources res = ConcreteApplication.getConcreteApplication().getApplicationContext().getResources();
        InputStream input =
                res.openRawResource(res.getIdentifier(
                        filename, "raw", ConcreteApplication.getConcreteApplication().getPackage()));
        try {
            LayoutPropertyList list = new LayoutPropertyList(input);
            Object prop = list.getRootObject();

            // A root dictionary may hold the layout groups under the "groups" key.
            if (prop instanceof LayoutDictionary) {
                if (((LayoutDictionary)prop).containsKey("groups")) {
                    prop = (((LayoutDictionary)prop).get("groups"));
                }
            }
            // An array root gives one group per element, and each element must be a dictionary or
            // the cast fails. A dictionary root gives a single group.
            if(prop instanceof Vector) {
                Vector<?> v = (Vector<?>)prop;
                int numLayouts = v.size();
                groups = new LayoutDictionary[numLayouts];
                for(int i = 0; i < numLayouts; i++) {
                    groups[i] = (LayoutDictionary)v.elementAt(i);
                }
            } else if (prop instanceof LayoutDictionary) {
                groups = new LayoutDictionary[1];
                groups[0] = (LayoutDictionary)prop;
            } else {
                throw new IOException("Illegal layout file: root of file must be an array or dictionary!");
            }
        } finally {
            // Runs even when parsing throws or the root has the wrong type.
            input.close();
        }
        if (buildInfo != null) {
            for (int i = 0; i < groups.length; i++) {
                // Overwrites any "build" key a group defined itself.
                groups[i].put("build", buildInfo);
            }
        }
        if (groups.length > 0) {
            // The first group starts active. No listener can be registered yet, so none is
            // notified.
            setActiveLayoutDictionary(groups[0]);
        }
    }

    /**
     * Unlike the file constructor, this one adds no build info to the groups.
     */
    protected Layout(LayoutDictionary[] layouts) {
        groups = layouts;
        if (groups.length > 0) {
            setActiveLayoutDictionary(groups[0]);
        }
    }

    private Vector<LayoutListener> listeners = new Vector<LayoutListener>();

    private LayoutDictionary universalFileMap;

    private LayoutDictionary universalMetadataMap;

    /**
     * The first pass only sums the sizes of all filemap and metadatamap entries to size the new
     * tables; the second pass copies them. For example, two resources with 3 filemap keys each
     * give a capacity of 6. A key repeated across resources ends up with whichever value Hashtable
     * enumeration reaches last.
     */
    private void rebuildUniversalMaps() {
        int fileMapCount = 0;
        int metadataMapCount = 0;

        Enumeration<String> e = resources.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            LayoutDictionary d = resources.getDictionary(key, false);
            LayoutDictionary fileMap = (LayoutDictionary)d.get("filemap");
            LayoutDictionary metadataMap = (LayoutDictionary)d.get("metadatamap");
            if (fileMap != null) {
                fileMapCount += fileMap.size();
            }
            if (metadataMap != null) {
                metadataMapCount += metadataMap.size();
            }
        }

        universalFileMap = new LayoutDictionary(fileMapCount);
        universalMetadataMap = new LayoutDictionary(metadataMapCount);

        e = resources.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            LayoutDictionary d = (LayoutDictionary)resources.get(key);
            LayoutDictionary fileMap = (LayoutDictionary)d.get("filemap");
            LayoutDictionary metadataMap = (LayoutDictionary)d.get("metadatamap");
            if (fileMap != null) {
                Enumeration<String> subKeys = fileMap.keys();
                while (subKeys.hasMoreElements()) {
                    String fileMapKey = subKeys.nextElement();
                    universalFileMap.put(fileMapKey, fileMap.get(fileMapKey));
                }
            }
            if (metadataMap != null) {
                Enumeration<String> subKeys = metadataMap.keys();
                while (subKeys.hasMoreElements()) {
                    String metaDataKey = subKeys.nextElement();
                    universalMetadataMap.put(metaDataKey, metadataMap.get(metaDataKey));
                }
            }
        }
    }

    public void addLayoutListener(LayoutListener listener) {
        listeners.addElement(listener);
    }

    protected void fireLayoutChanged(LayoutDictionary oldDict) {
        // Listeners are called in the order they were added.
        int size = listeners.size();
        for(int i = 0; i < size; i++) {
            listeners.elementAt(i).layoutChanged(oldDict);
        }
    }

    @Override
    public Object get(Object key) {
        // Lookups go only to the active group, never to Layout's own entries.
        return wrappedDictionary.get(key);
    }

    /**
     * Returned as is by getAvailableLayouts, in file order.
     */
    private LayoutDictionary[] groups;

    public LayoutDictionary[] getAvailableLayouts() {
        return groups;
    }

    public void removeListener(Object listener) {
        listeners.removeElement(listener);
    }

    /**
     * Returns true and activates a group when one qualifies; otherwise returns false and leaves
     * the active group unchanged. In non-exact mode the first group is always accepted, because
     * its mismatch count is below Integer.MAX_VALUE, so any non-empty groups array yields true.
     */
    public boolean selectLayout(LayoutDictionary info, boolean exactMatch) {
        class NumberInfo {
            String key;
            double targetValue;

            public NumberInfo(String k, double v) {
                key = k;
                targetValue = v;
            }
        }

        class OtherInfo {
            String key;
            Object targetValue;

            public OtherInfo(String k, Object v) {
                key = k;
                targetValue = v;
            }
        }

        Vector<NumberInfo> numbers = new Vector<NumberInfo>();
        Vector<OtherInfo> other = new Vector<OtherInfo>();

        Enumeration<String> e = info.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            Object val = info.get(key);
            // Numeric values of any boxed type are compared as doubles, so Integer 320 and Double
            // 320.0 match. All other values are compared with equals, and they are never null
            // because Hashtable values can't be.
            if (val instanceof Integer || val instanceof Short || val instanceof Byte || val instanceof Long || val instanceof Float || val instanceof Double) {
                numbers.addElement(new NumberInfo(key, info.getDouble(key)));
            } else {
                other.addElement(new OtherInfo(key, val));
            }
        }

        LayoutDictionary bestMatch = null;
        int bestSize = Integer.MAX_VALUE;
        int bestNonnumbers = Integer.MAX_VALUE;
        double bestDistance = Double.POSITIVE_INFINITY;

        for (int layoutIndex = 0; layoutIndex < groups.length; layoutIndex++) {
            LayoutDictionary d = groups[layoutIndex].getDictionary("groupinfo", true);
            // Exact mode: every wanted key must match. Among matches, the group whose groupinfo
            // has the fewest entries wins, and because the test is strict, the earlier group wins
            // a tie.
            if (exactMatch) {
                boolean good = true;
                for (int i = 0, n = numbers.size(); i < n; i++) {
                    NumberInfo ni = numbers.elementAt(i);
                    if (d.getDouble(ni.key) != ni.targetValue) {
                        good = false;
                        break;
                    }
                }

                if (good) {
                    for (int i = 0, n = other.size(); i < n; i++) {
                        OtherInfo oi = other.elementAt(i);
                        if (!oi.targetValue.equals(d.get(oi.key))) {
                            good = false;
                            break;
                        }
                    }
                }

                if (!good) {
                    continue;
                }

                if (bestSize > d.size()) {
                    bestMatch = groups[layoutIndex];
                    bestSize = d.size();
                }
            } else {
                // Non-exact mode ranks by fewer non-numeric mismatches first, then by squared
                // distance over the numeric keys. For w=320, h=480, a group with w=480, h=800
                // scores 160²+320²=128000, so a group with w=320, h=480 and a distance of 0 beats
                // it.
                int nonnumbers = 0;
                for (int i = 0, n = other.size(); i < n; i++) {
                    OtherInfo oi = other.elementAt(i);
                    if (!oi.targetValue.equals(d.get(oi.key))) {
                        nonnumbers++;
                    }
                }

                // A group with more mismatches than the current best cannot win, so its distance
                // is not computed.
                if (nonnumbers > bestNonnumbers) {
                    continue;
                }

                double distance = 0;
                for (int i = 0, n = numbers.size(); i < n; i++) {
                    NumberInfo ni = numbers.elementAt(i);
                    double val = d.getDouble(ni.key) - ni.targetValue;
                    distance += val * val;
                }

                if (nonnumbers != bestNonnumbers || !(distance > bestDistance)) {
                    // When mismatches and distances are both equal, a candidate replaces the best
                    // only if its groupinfo has at least as many entries.
                    if (nonnumbers != bestNonnumbers || distance != bestDistance || bestSize <= d.size()) {
                        bestMatch = groups[layoutIndex];
                        bestSize = d.size();
                        bestDistance = distance;
                        bestNonnumbers = nonnumbers;
                    }
                }
            }
        }

        // The chosen group's groupinfo "name" is printed before the group is activated.
        if (bestMatch != null) {
            System.out.println("Selected layout: " + bestMatch.getDictionary("groupinfo").getString("name"));
            setActiveLayoutDictionary(bestMatch);
            return true;
        }

        return false;
    }

    // Picks the best layout from the ones available based on the given screen size.
    public boolean selectLayoutForScreenSize(Size.Int size) {
        // Width and height go in as Integers and are matched non-exactly, so the nearest group by
        // squared distance is picked, and groups with extra groupinfo keys still qualify.
        LayoutDictionary screen = new LayoutDictionary();
        screen.put("w", new Integer(size.width));
        screen.put("h", new Integer(size.height));
        return selectLayout(screen, false);
    }

    public void setActiveLayoutDictionary(LayoutDictionary dict) {
        // Passing the already active dictionary does nothing and notifies no one.
        if (dict != wrappedDictionary) {
            LayoutDictionary oldDict = wrappedDictionary;
            wrappedDictionary = dict;

            properties = wrappedDictionary.getDictionary("properties", true);
            resources = wrappedDictionary.getDictionary("resources", true);
            // The cached sub-dictionaries and the universal maps are updated before listeners run,
            // so listeners see the new state.
            rebuildUniversalMaps();

            fireLayoutChanged(oldDict);
        }
    }

    /**
     * The active group. It stays null only if this Layout was built from an empty groups array.
     */
    private LayoutDictionary wrappedDictionary;

    /**
     * Cached from the active group on each activation.
     */
    private LayoutDictionary properties;

    private LayoutDictionary resources;

}
