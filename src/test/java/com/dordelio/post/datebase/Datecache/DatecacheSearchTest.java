/*
 * Checks the brand and model lookup caches in a Robolectric application. One BrandbaseUtil or
 * ModebaseUtil instance fills the store with Insert, and a separate instance reads it with
 * queryByname, so results come from what was stored rather than from the writer. The brand test
 * covers case-insensitive partial matches on name, alias and search text, and queries after
 * CloseDB has been called twice. The model test checks that a later Insert replaces the earlier
 * rows.
 */
package com.dordelio.post.datebase.Datecache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The brand/model cache as MainDateCachesUtil fills it (one Insert of the whole list per refresh,
 * nicknames joined into the search text) and the pickers search it (queryByname, CloseDB).
 */
@RunWith(RobolectricTestRunner.class)
public class DatecacheSearchTest {

    private static BrandInfo brand(String id, String name, String alias, String nicknames) {
        BrandInfo b = new BrandInfo();
        b.setBrand_id(id);
        b.setBrand_name(name);
        b.setBrand_alias(alias);
        b.setBrand_search(nicknames);
        return b;
    }

    private static List<String> brandIds(List<BrandInfo> list) {
        List<String> ids = new ArrayList<String>();
        for (BrandInfo b : list) {
            ids.add(b.getBrand_id());
        }
        return ids;
    }

    @Test
    public void brandSearchMatchesNameAliasOrNicknames() {
        BrandbaseUtil cache = new BrandbaseUtil(RuntimeEnvironment.getApplication());
        cache.Insert(Arrays.asList(
                brand("1", "Yamaha", "雅马哈", "雅马哈YMH"),
                brand("2", "Fender", "", "芬达"),
                brand("3", "Gibson", "吉普森", "")));

        BrandbaseUtil picker = new BrandbaseUtil(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("1"), brandIds(picker.queryByname("yamaha")));
        assertEquals(Arrays.asList("3"), brandIds(picker.queryByname("吉普")));
        assertEquals(Arrays.asList("2"), brandIds(picker.queryByname("芬达")));
        // "n" occurs in Fender and Gibson but nowhere in the Yamaha entry; the expected order is
        // ids 2, then 3.
        assertEquals(Arrays.asList("2", "3"), brandIds(picker.queryByname("n")));
        BrandInfo found = picker.queryByname("YMH").get(0);
        assertEquals("Yamaha", found.getBrand_name());
        assertEquals("雅马哈", found.getBrand_alias());
        // CloseDB is called twice, and the same instance must still answer the next query.
        picker.CloseDB();
        picker.CloseDB();
        assertEquals(Arrays.asList("1"), brandIds(picker.queryByname("Yam")));
    }

    @Test
    public void refreshReplacesTheCachedModels() {
        ModebaseUtil cache = new ModebaseUtil(RuntimeEnvironment.getApplication());
        ModeInfo old = new ModeInfo();
        old.setMode_id("10");
        old.setMode_name("P-45");
        cache.Insert(Arrays.asList(old));

        ModeInfo p125 = new ModeInfo();
        p125.setMode_id("11");
        p125.setMode_name("P-125");
        ModeInfo strat = new ModeInfo();
        strat.setMode_id("12");
        strat.setMode_name("Stratocaster");
        // A second instance's Insert must replace P-45, so "p-" matches only P-125 and "45"
        // matches nothing.
        new ModebaseUtil(RuntimeEnvironment.getApplication()).Insert(Arrays.asList(p125, strat));

        List<ModeInfo> found = cache.queryByname("p-");
        assertEquals(1, found.size());
        assertEquals("11", found.get(0).getMode_id());
        assertEquals("P-125", found.get(0).getMode_name());
        assertEquals(0, cache.queryByname("45").size());
    }
}
