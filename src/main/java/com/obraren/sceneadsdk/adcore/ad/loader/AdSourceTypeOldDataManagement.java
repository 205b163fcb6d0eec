/*
 * Turns a loader's source type and numeric ad type into an AdSourceType category through a
 * two-level table built once in the static block. The outer key is a source type string, and the
 * inner map turns that source's ad type number into a category such as FEED, SPLASH or
 * REWARD_VIDEO. findAdSourceTypeByAdSource reads the table and falls back to OTHER when any level
 * of the lookup misses.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import strings.codec.runtime.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.SpecialAdSource;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;

import java.util.HashMap;
import java.util.Map;

public class AdSourceTypeOldDataManagement {

    /**
     * Numbers mean different things per source: 6 is REWARD_VIDEO in the first table but
     * INTERACTION in the second, so each source needs its own inner map.
     */
    public static final Map<String, Map<Integer, AdSourceType>> adTypeMapsBySourceType = new HashMap<>();

    static {
        // One local variable is reused. Each new map is put into the outer table first and filled
        // afterwards, which works because the outer map holds the reference. Entries must be added
        // before the variable is reassigned. A repeated outer key would replace the earlier table,
        // since HashMap.put overwrites.
        Map<Integer, AdSourceType> sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Several codes can share one category: here 3, 5 and 7 all give FEED.
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(5, AdSourceType.FEED);
        sourceMaps.put(6, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(7, AdSourceType.FEED);
        sourceMaps.put(8, AdSourceType.SPLASH);
        sourceMaps.put(9, AdSourceType.INTERACTION);
        sourceMaps.put(10, AdSourceType.BANNER);
        sourceMaps.put(11, AdSourceType.INTERACTION);
        sourceMaps.put(12, AdSourceType.FULL_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Numbering has gaps. Code 3, for example, is absent here and resolves to OTHER.
        sourceMaps.put(1, AdSourceType.INTERACTION);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(4, AdSourceType.FEED);
        sourceMaps.put(5, AdSourceType.FULL_VIDEO);
        sourceMaps.put(6, AdSourceType.INTERACTION);
        sourceMaps.put(7, AdSourceType.SPLASH);
        sourceMaps.put(8, AdSourceType.FEED);
        sourceMaps.put(12, AdSourceType.INTERACTION);
        sourceMaps.put(15, AdSourceType.INTERACTION);
        sourceMaps.put(16, AdSourceType.FEED);
        sourceMaps.put(17, AdSourceType.FEED);
        sourceMaps.put(20, AdSourceType.BANNER);
        sourceMaps.put(21, AdSourceType.BANNER);
        sourceMaps.put(23, AdSourceType.BANNER);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Insertion order is irrelevant: 9 sits between 3 and 4 with no effect on lookup.
        sourceMaps.put(2, AdSourceType.SPLASH);
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(9, AdSourceType.FEED);
        sourceMaps.put(4, AdSourceType.FEED);
        sourceMaps.put(5, AdSourceType.FEED);
        sourceMaps.put(6, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(7, AdSourceType.BANNER);
        sourceMaps.put(8, AdSourceType.INTERACTION);
        sourceMaps.put(10, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(2, AdSourceType.FEED);
        sourceMaps.put(3, AdSourceType.INTERACTION);
        sourceMaps.put(4, AdSourceType.BANNER);
        sourceMaps.put(5, AdSourceType.FULL_VIDEO);
        sourceMaps.put(6, AdSourceType.SPLASH);
        sourceMaps.put(7, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Single-entry table: only code 1 resolves, and every other code for this source becomes
        // OTHER.
        sourceMaps.put(1, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.BANNER);
        sourceMaps.put(2, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        // Storing OTHER explicitly gives the same result as a missing key, since the fallback also
        // yields OTHER.
        sourceMaps.put(2, AdSourceType.OTHER);
        sourceMaps.put(3, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(2, AdSourceType.OTHER);
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(5, AdSourceType.OTHER);
        sourceMaps.put(6, AdSourceType.REWARD_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.FEED);
        sourceMaps.put(2, AdSourceType.INTERACTION);
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(4, AdSourceType.SPLASH);
        sourceMaps.put(5, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(6, AdSourceType.FULL_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Codes 1 and 4 both give REWARD_VIDEO.
        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(2, AdSourceType.FEED);
        sourceMaps.put(3, AdSourceType.INTERACTION);
        sourceMaps.put(4, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(5, AdSourceType.FEED);
        sourceMaps.put(7, AdSourceType.BANNER);
        sourceMaps.put(6, AdSourceType.SPLASH);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(2, AdSourceType.FULL_VIDEO);
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(4, AdSourceType.FEED);
        sourceMaps.put(5, AdSourceType.FEED);
        sourceMaps.put(6, AdSourceType.OTHER);
        sourceMaps.put(7, AdSourceType.SPLASH);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(2, AdSourceType.INTERACTION);
        sourceMaps.put(3, AdSourceType.FEED);
        sourceMaps.put(4, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.BANNER);
        sourceMaps.put(2, AdSourceType.SPLASH);
        sourceMaps.put(3, AdSourceType.INTERACTION);
        sourceMaps.put(4, AdSourceType.FEED);
        sourceMaps.put(5, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(6, AdSourceType.FULL_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(3, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(3, AdSourceType.FULL_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.FEED);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(3, AdSourceType.INTERACTION);
        sourceMaps.put(4, AdSourceType.SPLASH);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(3, AdSourceType.FULL_VIDEO);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(5, AdSourceType.BANNER);
        sourceMaps.put(6, AdSourceType.FEED);
        sourceMaps.put(7, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        // Only codes 1, 6 and 8 are listed; 6 and 8 both give FEED.
        sourceMaps.put(1, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(8, AdSourceType.FEED);
        sourceMaps.put(6, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(5, AdSourceType.BANNER);
        sourceMaps.put(8, AdSourceType.FEED);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(1, AdSourceType.SPLASH);
        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(8, AdSourceType.FEED);
        sourceMaps.put(9, AdSourceType.FEED);
        sourceMaps.put(12, AdSourceType.INTERACTION);

        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

        sourceMaps.put(2, AdSourceType.REWARD_VIDEO);
        sourceMaps.put(4, AdSourceType.INTERACTION);
        sourceMaps.put(1, AdSourceType.SPLASH);

        // This last table is registered with no entries, so every code for its source resolves to
        // OTHER.
        sourceMaps = new HashMap<>();
        adTypeMapsBySourceType.put(StringDecoder.decode(""), sourceMaps);

    }

    /**
     * The loader must be non-null, because getSource is called on it directly. A null source or a
     * SpecialAdSource skips the table and yields OTHER.
     */
    public static AdSourceType findAdSourceTypeByAdSource(AdLoader adLoader) {
        AdSourceType adSourceType = null;

        if (adLoader.getSource() != null
                && !(adLoader.getSource() instanceof SpecialAdSource)) {
            // The source type string picks the inner table; an unknown type leaves sourceMaps
            // null.
            Map<Integer, AdSourceType> sourceMaps = adTypeMapsBySourceType.get(adLoader.getSource().getSourceType());

            if (sourceMaps != null) {
                // The loader's ad type is the inner key, and a code missing from the table gives
                // null here.
                adSourceType = sourceMaps.get(adLoader.getAdType());
            }
        }

        // Every kind of miss ends here, so the method never returns null.
        if (adSourceType == null) {
            adSourceType = AdSourceType.OTHER;
        }

        return adSourceType;
    }

}
